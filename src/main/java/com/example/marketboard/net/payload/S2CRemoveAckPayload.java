/*
 * Sends a success flag and a message from server to client after a remove.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: result of a remove. */
public record S2CRemoveAckPayload(boolean ok, String msg) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CRemoveAckPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_remove_ack"));

    /**
     * Same body as the buy and reprice acks, so the type id alone decides which handler runs; msg
     * must be non-null to encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CRemoveAckPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2CRemoveAckPayload::ok,
            ByteBufCodecs.STRING_UTF8, S2CRemoveAckPayload::msg,
            S2CRemoveAckPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
