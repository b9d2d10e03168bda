// Stand-in for Minecraft 1.21.11's ClientPacketListener: the client's connection; payloads go to the host's server.
package net.minecraft.client.multiplayer;

import host.Host;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

public class ClientPacketListener {
    public void send(Packet<?> packet) {
        // Other packets are dropped.
        if (packet instanceof ServerboundCustomPayloadPacket p) Host.current().sendToServer(p.payload());
    }
}
