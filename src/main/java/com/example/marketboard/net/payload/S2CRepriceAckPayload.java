/*
 * Sends a success flag and a message from server to client after a price change.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: result of a reprice. */
public record S2CRepriceAckPayload(boolean ok, String msg) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CRepriceAckPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_reprice_ack"));

    /**
     * A one-byte flag, then the message as a length-prefixed UTF-8 string of at most 32767
     * characters; a null msg cannot be encoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CRepriceAckPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2CRepriceAckPayload::ok,
            ByteBufCodecs.STRING_UTF8, S2CRepriceAckPayload::msg,
            S2CRepriceAckPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
