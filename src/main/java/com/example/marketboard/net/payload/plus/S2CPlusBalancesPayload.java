/*
 * Sends the player's stored (+) amount for each currency id as one map, which the client receives
 * as a fresh HashMap.
 */
package com.example.marketboard.net.payload.plus;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: the player's (+) balance per currency id. */
public record S2CPlusBalancesPayload(Map<String, Long> balances) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CPlusBalancesPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_plus_balances"));

    /**
     * map writes a VarInt entry count, then each id and VarLong amount in the sender map's
     * iteration order. Decoding rebuilds the map through HashMap::new, so the sending side's order
     * is lost: emerald 2 and gold 1 decode to an equal map in either order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CPlusBalancesPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_LONG), S2CPlusBalancesPayload::balances,
            S2CPlusBalancesPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
