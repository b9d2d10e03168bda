/*
 * Sends all of the player's own entries from server to client in one payload.
 */
package com.example.marketboard.net.payload;

import com.example.marketboard.net.MBNetTypes;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: the player's own listings. */
public record S2CMyListingsPayload(List<MBNetTypes.MyListingEntry> entries) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CMyListingsPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_my_listings"));

    /**
     * Count-prefixed list of MyListingEntry values, written in list order; a player with no
     * listings sends only a zero count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CMyListingsPayload> STREAM_CODEC = StreamCodec.composite(
            MBNetTypes.MyListingEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), S2CMyListingsPayload::entries,
            S2CMyListingsPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
