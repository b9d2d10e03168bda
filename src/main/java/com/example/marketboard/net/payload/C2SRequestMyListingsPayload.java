/*
 * Empty request from client to server, identified only by its type.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: ask for the player's own listings. */
public record C2SRequestMyListingsPayload() implements CustomPacketPayload {
    public static final C2SRequestMyListingsPayload INSTANCE = new C2SRequestMyListingsPayload();

    /**
     * The type id must differ from the other request payloads, which share the same empty body.
     */
    public static final CustomPacketPayload.Type<C2SRequestMyListingsPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_request_my_listings"));

    /**
     * Nothing is written, and decoding hands back the shared INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestMyListingsPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
