/*
 * Sends a success flag and a message from server to client after a buy.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: result of a buy. */
public record S2CBuyAckPayload(boolean ok, String msg) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CBuyAckPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_buy_ack"));

    /**
     * Flag first, then the message. STRING_UTF8 cannot encode null, so the sender must supply a
     * string, even an empty one.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CBuyAckPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2CBuyAckPayload::ok,
            ByteBufCodecs.STRING_UTF8, S2CBuyAckPayload::msg,
            S2CBuyAckPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
