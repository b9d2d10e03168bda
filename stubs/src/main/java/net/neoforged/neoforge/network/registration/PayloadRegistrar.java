// Stand-in for NeoForge's PayloadRegistrar: registers each payload's codec and handler with the host.
package net.neoforged.neoforge.network.registration;

import host.Host;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final Host host;
    /**
     * Stored but never read here; NeoForge uses the version to match client and server channels.
     */
    private final String version;

    public PayloadRegistrar(Host host, String version) {
        this.host = host;
        this.version = version;
    }

    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(host, version);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        host.register(true, type, codec, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        host.register(false, type, codec, handler);
        return this;
    }
}
