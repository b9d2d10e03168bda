/*
 * A one-field payload whose whole body is a listing UUID.
 */
package com.example.marketboard.net.payload;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: buy a listing. */
public record C2SBuyPayload(UUID listingId) implements CustomPacketPayload {
    /**
     * The namespaced id marketboard:c2s_buy is what tells this payload apart from the others, so
     * it must stay unique among them.
     */
    public static final CustomPacketPayload.Type<C2SBuyPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_buy"));

    /**
     * UUIDUtil.STREAM_CODEC writes the id as two longs, 16 bytes in all.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SBuyPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, C2SBuyPayload::listingId,
            C2SBuyPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
