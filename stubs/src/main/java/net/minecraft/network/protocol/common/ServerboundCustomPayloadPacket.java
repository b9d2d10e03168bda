// Stand-in for Minecraft 1.21.11's ServerboundCustomPayloadPacket: a mod payload going to the server.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ServerboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<Object> {}
