/*
 * Carries a listing UUID and an int price from client to server.
 */
package com.example.marketboard.net.payload;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: change the price of a listing. */
public record C2SRepricePayload(UUID listingId, int newPrice) implements CustomPacketPayload {
    /**
     * Its own type id marketboard:c2s_reprice routes it apart from the other UUID-led payloads.
     */
    public static final CustomPacketPayload.Type<C2SRepricePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_reprice"));

    /**
     * UUID first, then the price as a VarInt: 100 takes one byte, 1000 takes two, and any negative
     * price takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SRepricePayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, C2SRepricePayload::listingId,
            ByteBufCodecs.VAR_INT, C2SRepricePayload::newPrice,
            C2SRepricePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
