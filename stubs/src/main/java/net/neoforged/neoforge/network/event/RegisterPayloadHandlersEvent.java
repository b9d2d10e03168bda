// Stand-in for NeoForge's RegisterPayloadHandlersEvent: posted on the mod bus; registrars feed the host.
package net.neoforged.neoforge.network.event;

import host.Host;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    private final Host host;

    public RegisterPayloadHandlersEvent(Host host) {
        this.host = host;
    }

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(host, version);
    }
}
