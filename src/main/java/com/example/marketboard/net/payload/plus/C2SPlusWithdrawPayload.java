/*
 * Pairs a currency id with a long amount for a withdraw; its fields mirror
 * S2CPlusAckPayloads.WithdrawResult, which reports the moved amount for a currency id.
 */
package com.example.marketboard.net.payload.plus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: withdraw an amount of one currency from the (+) balances. */
public record C2SPlusWithdrawPayload(String currencyId, long amount) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2SPlusWithdrawPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_plus_withdraw"));

    /**
     * Currency id first, then the amount as a VarLong, so a request for 2 spends a single byte on
     * the amount.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPlusWithdrawPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, C2SPlusWithdrawPayload::currencyId,
            ByteBufCodecs.VAR_LONG, C2SPlusWithdrawPayload::amount,
            C2SPlusWithdrawPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
