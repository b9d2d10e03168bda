/*
 * Sends the whole list of board entries from server to client in one payload.
 */
package com.example.marketboard.net.payload;

import com.example.marketboard.net.MBNetTypes;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: listings on the board. */
public record S2CListPayload(List<MBNetTypes.ListingEntry> entries) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CListPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_list"));

    /**
     * ByteBufCodecs.list() writes a VarInt count, then each ListingEntry in list order; decoding
     * builds a new list, so an empty board is just a count of zero.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CListPayload> STREAM_CODEC = StreamCodec.composite(
            MBNetTypes.ListingEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), S2CListPayload::entries,
            S2CListPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
