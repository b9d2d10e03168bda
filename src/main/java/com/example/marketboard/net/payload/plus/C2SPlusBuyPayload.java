/*
 * Tells the server which (+) listing the client wants to buy, naming it only by its UUID; no price
 * or item travels with it.
 */
package com.example.marketboard.net.payload.plus;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: buy a (+) listing. */
public record C2SPlusBuyPayload(UUID listingId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2SPlusBuyPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_plus_buy"));

    /**
     * UUIDUtil.STREAM_CODEC writes the id as two longs, a fixed 16 bytes, and reads them back in
     * the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPlusBuyPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, C2SPlusBuyPayload::listingId,
            C2SPlusBuyPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
