/*
 * Carries the yes/no outcome of one sell and a text message from server to client. TYPE gives the
 * payload its own id, and the receiving side uses that id to pick STREAM_CODEC to turn the bytes
 * back into the record.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: result of a sell. */
public record S2CSellAckPayload(boolean ok, String msg) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CSellAckPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_sell_ack"));

    /**
     * Writes ok as one byte, then msg as length-prefixed UTF-8, and decodes in the same order, so
     * both sides must list the pairs identically.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CSellAckPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2CSellAckPayload::ok,
            ByteBufCodecs.STRING_UTF8, S2CSellAckPayload::msg,
            S2CSellAckPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
