/*
 * A field-less request from client to server; only its type id carries meaning.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: ask for the player's balance. */
public record C2SRequestBalancePayload() implements CustomPacketPayload {
    /**
     * Shared instance that the unit codec returns on every decode.
     */
    public static final C2SRequestBalancePayload INSTANCE = new C2SRequestBalancePayload();

    public static final CustomPacketPayload.Type<C2SRequestBalancePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_request_balance"));

    /**
     * StreamCodec.unit writes no bytes and decodes to INSTANCE; records with no components are all
     * equal, so encoding a new instance also passes its equality check.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestBalancePayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
