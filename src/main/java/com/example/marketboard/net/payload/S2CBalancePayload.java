/*
 * Carries one long balance from server to client.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: the player's balance. */
public record S2CBalancePayload(long balance) implements CustomPacketPayload {
    /**
     * Type id marketboard:s2c_balance, which must be unique among the market payloads.
     */
    public static final CustomPacketPayload.Type<S2CBalancePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_balance"));

    /**
     * VarLong encoding: a balance below 128 takes one byte, and larger balances grow by a byte per
     * seven bits.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CBalancePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, S2CBalancePayload::balance,
            S2CBalancePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
