/*
 * Asks the server to take down one (+) listing, naming it only by its UUID and carrying nothing
 * else.
 */
package com.example.marketboard.net.payload.plus;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: remove a (+) listing. */
public record C2SPlusRemovePayload(UUID listingId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2SPlusRemovePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_plus_remove"));

    /**
     * Same wire shape as C2SPlusBuyPayload, a fixed 16-byte UUID, so only TYPE tells the two apart
     * and their ids must stay distinct.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPlusRemovePayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, C2SPlusRemovePayload::listingId,
            C2SPlusRemovePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
