/*
 * Carries the client's search text to the server when it asks for the (+) board; what the text is
 * matched against is decided by the receiver, not here.
 */
package com.example.marketboard.net.payload.plus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: ask for the (+) listing board, filtered by a search query. */
public record C2SPlusRequestListPayload(String query) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2SPlusRequestListPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_plus_request_list"));

    /**
     * The query is written as a VarInt byte length followed by its UTF-8 bytes, so each non-ASCII
     * character takes more than one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPlusRequestListPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, C2SPlusRequestListPayload::query,
            C2SPlusRequestListPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
