/*
 * Sends one search string from client to server.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: ask for the listing board, filtered by a search query. */
public record C2SRequestListPayload(String query) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2SRequestListPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_request_list"));

    /**
     * The query is written as a VarInt length followed by UTF-8 bytes. STRING_UTF8 caps it at
     * 32767 characters, and a longer string fails to encode; an empty query is just a zero length.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestListPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, C2SRequestListPayload::query,
            C2SRequestListPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
