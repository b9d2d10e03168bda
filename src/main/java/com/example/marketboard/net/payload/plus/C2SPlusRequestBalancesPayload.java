/*
 * A request with no content that asks the server for the sender's (+) balances; the shared
 * INSTANCE serves as every decoded value.
 */
package com.example.marketboard.net.payload.plus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: ask for the player's (+) balances. */
public record C2SPlusRequestBalancesPayload() implements CustomPacketPayload {
    public static final C2SPlusRequestBalancesPayload INSTANCE = new C2SPlusRequestBalancesPayload();

    public static final CustomPacketPayload.Type<C2SPlusRequestBalancesPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_plus_request_balances"));

    /**
     * unit writes no bytes and decoding returns INSTANCE, so only the payload id travels; INSTANCE
     * is declared above this field, because otherwise textual initialisation order would hand unit
     * a null.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPlusRequestBalancesPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
