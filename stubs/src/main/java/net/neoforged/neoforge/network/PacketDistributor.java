// Stand-in for NeoForge's PacketDistributor: server-to-client sends go through the host's connection.
package net.neoforged.neoforge.network;

import host.Host;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Each payload is sent separately, whereas NeoForge bundles several payloads into one
        // packet.
        Host.current().sendToClient(player, payload);
        for (CustomPacketPayload p : payloads) Host.current().sendToClient(player, p);
    }
}
