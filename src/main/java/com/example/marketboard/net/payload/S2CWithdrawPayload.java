/*
 * Reports to the client, as a single long, how much currency the server moved for a withdraw,
 * tagged with its own payload id.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: how much currency a withdraw moved. */
public record S2CWithdrawPayload(long moved) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CWithdrawPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_withdraw"));

    /**
     * VAR_LONG spends one byte per 7 bits, so small counts stay short: 100 fits in one byte, 300
     * needs two, and a negative value would take the full ten.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CWithdrawPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, S2CWithdrawPayload::moved,
            S2CWithdrawPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
