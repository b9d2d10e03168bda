/*
 * Carries one long amount from client to server.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: withdraw an amount of currency from the balance. */
public record C2SWithdrawPayload(long amount) implements CustomPacketPayload {
    /**
     * Type id marketboard:c2s_withdraw; it must match on both sides for the payload to be
     * recognised.
     */
    public static final CustomPacketPayload.Type<C2SWithdrawPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_withdraw"));

    /**
     * VarLong takes one to ten bytes: amounts below 128 fit in one, and any negative amount takes
     * all ten.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SWithdrawPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, C2SWithdrawPayload::amount,
            C2SWithdrawPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
