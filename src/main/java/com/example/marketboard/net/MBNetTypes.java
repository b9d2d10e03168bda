/*
 * Defines the two entry records carried by the list payloads, each with a StreamCodec that writes
 * its fields in component order.
 */
package com.example.marketboard.net;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** Entry types sent inside the base market list payloads. */
public final class MBNetTypes {

    private MBNetTypes() {}

    // one listing on the board
    public record ListingEntry(UUID id, ItemStack stack, int price, String sellerName) {
        /**
         * Wire order is id, stack, price, seller name. ItemStack.STREAM_CODEC does not accept an
         * empty stack, and price is a VarInt, so a price below 128 takes one byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ListingEntry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, ListingEntry::id,
                ItemStack.STREAM_CODEC, ListingEntry::stack,
                ByteBufCodecs.VAR_INT, ListingEntry::price,
                ByteBufCodecs.STRING_UTF8, ListingEntry::sellerName,
                ListingEntry::new
        );
    }

    // one of the player's own listings
    public record MyListingEntry(UUID id, ItemStack stack, int price, long createdAtMs) {
        /**
         * Same layout as ListingEntry up to price; the last field is createdAtMs as a VarLong
         * instead of a name.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MyListingEntry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, MyListingEntry::id,
                ItemStack.STREAM_CODEC, MyListingEntry::stack,
                ByteBufCodecs.VAR_INT, MyListingEntry::price,
                ByteBufCodecs.VAR_LONG, MyListingEntry::createdAtMs,
                MyListingEntry::new
        );
    }
}
