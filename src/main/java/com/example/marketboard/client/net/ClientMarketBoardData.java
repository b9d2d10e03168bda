/*
 * Holds static fields that the client's packet handlers overwrite and that screens read. Each
 * setter replaces a whole value and turns null into an empty value, so getters never return null.
 * Lists are stored as immutable copies, so later changes to the caller's list do not show through.
 */
package com.example.marketboard.client.net;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * Client copy of the Market Board data last sent by the server. Lists are never null.
 */
public final class ClientMarketBoardData {
    private ClientMarketBoardData() {}

    public record ListingEntry(UUID id, ItemStack stack, int price) {}

    public record MyListingEntry(UUID id, ItemStack stack, int price) {}

    /**
     * Stays empty until the first listing reply arrives.
     */
    private static List<ListingEntry> listings = List.of();
    private static List<MyListingEntry> myListings = List.of();
    private static long balance = 0;
    // empty until the config arrives
    private static ItemStack currencyStack = ItemStack.EMPTY;
    private static String lastStatus = "";
    private static boolean lastOk = true;

    public static List<ListingEntry> getListings() { return listings; }

    public static List<MyListingEntry> getMyListings() { return myListings; }

    public static long getBalance() { return balance; }

    public static ItemStack getCurrencyStack() { return currencyStack; }

    public static String getCurrencyDisplayName() {
        // Stays empty until a currency stack has been received.
        return currencyStack.isEmpty() ? "" : currencyStack.getHoverName().getString();
    }

    public static String getLastStatus() { return lastStatus; }

    public static boolean getLastOk() { return lastOk; }

    /**
     * lastOk lets a screen tell a success message from an error message. A null message is stored
     * as an empty string.
     */
    public static void setLastStatus(boolean ok, String msg) {
        lastOk = ok;
        lastStatus = (msg == null) ? "" : msg;
    }

    // Setters for ClientPacketHandlers
    public static void setListings(List<ListingEntry> list) {
        // List.copyOf makes an immutable copy and throws if the list holds a null entry.
        listings = (list == null) ? List.of() : List.copyOf(list);
    }

    public static void setMyListings(List<MyListingEntry> list) {
        myListings = (list == null) ? List.of() : List.copyOf(list);
    }

    public static void setBalance(long value) {
        balance = value;
    }

    public static void setCurrency(ItemStack stack) {
        // Null is stored as EMPTY, so getCurrencyDisplayName returns an empty string.
        currencyStack = (stack == null) ? ItemStack.EMPTY : stack;
    }
}
