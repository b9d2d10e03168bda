/*
 * Carries the (+) board to the client as a list of entries, each holding a listing id, the item
 * stack, the price parts and the seller's name. Prices here use the server-side
 * MarketBoardPlusState.PriceEntry, while the client's requests use
 * ClientMarketBoardPlusData.PriceEntry. Both go on the wire as a string and a VarInt, so the bytes
 * match even though the Java types differ.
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

/** Server -> client: listings on the (+) board. */
public record S2CPlusListPayload(List<Entry> entries) implements CustomPacketPayload {
    /**
     * price keeps the listing's part order, since list codecs write and read elements in sequence.
     */
    public record Entry(UUID id, ItemStack stack, List<MarketBoardPlusState.PriceEntry> price, String sellerName) {}

    // shared with S2CPlusMyListingsPayload; declared before the codecs that use it
    public static final StreamCodec<RegistryFriendlyByteBuf, MarketBoardPlusState.PriceEntry> PRICE_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, MarketBoardPlusState.PriceEntry::currencyId,
            ByteBufCodecs.VAR_INT, MarketBoardPlusState.PriceEntry::amount,
            MarketBoardPlusState.PriceEntry::new
    );

    /**
     * ItemStack.STREAM_CODEC, unlike OPTIONAL_STREAM_CODEC, rejects empty stacks, so every listed
     * stack must be non-empty for the packet to encode.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Entry> ENTRY_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, Entry::id,
            ItemStack.STREAM_CODEC, Entry::stack,
            PRICE_CODEC.apply(ByteBufCodecs.list()), Entry::price,
            ByteBufCodecs.STRING_UTF8, Entry::sellerName,
            Entry::new
    );

    public static final CustomPacketPayload.Type<S2CPlusListPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_plus_list"));

    /**
     * The top level is just the entry list: a VarInt count followed by each encoded entry.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CPlusListPayload> STREAM_CODEC = StreamCodec.composite(
            ENTRY_CODEC.apply(ByteBufCodecs.list()), S2CPlusListPayload::entries,
            S2CPlusListPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
