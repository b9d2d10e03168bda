/*
 * Carries the requesting player's own (+) listings to the client. Each entry has the listing id,
 * the stack and the price like a board entry, but a creation time in milliseconds takes the place
 * of the seller name. It reuses S2CPlusListPayload.PRICE_CODEC, so a price is encoded the same way
 * in both replies.
 */
package com.example.marketboard.net.payload.plus;

import com.example.marketboard.hv.MarketBoardPlusState;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Server -> client: the player's own (+) listings. */
public record S2CPlusMyListingsPayload(List<Entry> entries) implements CustomPacketPayload {
    public record Entry(UUID id, ItemStack stack, List<MarketBoardPlusState.PriceEntry> price, long createdAtMs) {}

    /**
     * Reading S2CPlusListPayload.PRICE_CODEC initialises that class first, so the price codec is
     * ready here; stacks must be non-empty because ItemStack.STREAM_CODEC is used.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Entry> ENTRY_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, Entry::id,
            ItemStack.STREAM_CODEC, Entry::stack,
            S2CPlusListPayload.PRICE_CODEC.apply(ByteBufCodecs.list()), Entry::price,
            ByteBufCodecs.VAR_LONG, Entry::createdAtMs,
            Entry::new
    );

    public static final CustomPacketPayload.Type<S2CPlusMyListingsPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_plus_my_listings"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CPlusMyListingsPayload> STREAM_CODEC = StreamCodec.composite(
            ENTRY_CODEC.apply(ByteBufCodecs.list()), S2CPlusMyListingsPayload::entries,
            S2CPlusMyListingsPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
