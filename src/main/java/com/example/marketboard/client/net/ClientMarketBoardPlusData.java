package com.example.marketboard.client.net;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * Client copy of the Market Board (+) data last sent by the server. PriceEntry is also used by
 * the C2S payloads on the server, so this class must not touch client-only classes.
 */
public final class ClientMarketBoardPlusData {
    private ClientMarketBoardPlusData() {}

    public record PriceEntry(String currencyId, int amount) {}

    /**
     * The price holds one entry per currency the buyer must pay.
     */
    public record ListingEntry(UUID id, ItemStack stack, List<PriceEntry> price) {}

    public record MyListingEntry(UUID id, ItemStack stack, List<PriceEntry> price) {}

    private static List<ListingEntry> listings = List.of();
    private static List<MyListingEntry> myListings = List.of();
    // currency ids of the last config, in order, and their icons
    private static List<String> allowedCurrencies = List.of();
    /**
     * The setters replace these maps whole and never update them in place.
     */
    private static Map<String, ItemStack> currencyStacks = new HashMap<>();
    private static Map<String, Long> balances = new HashMap<>();
    private static String lastStatus = "";
    private static boolean lastOk = true;

    public static List<ListingEntry> getListings() { return listings; }

    public static List<MyListingEntry> getMyListings() { return myListings; }

    public static List<String> getAllowedCurrencies() { return allowedCurrencies; }

    // the Manage (+) grid offers every allowed currency
    public static List<String> getWithdrawCurrencies() { return allowedCurrencies; }

    public static ItemStack getCurrencyStack(String currencyId) {
        ItemStack s = currencyStacks.get(currencyId);
        // An unknown or null id gives EMPTY, never null.
        return (s == null) ? ItemStack.EMPTY : s;
    }

    public static String getCurrencyDisplayName(String currencyId) {
        ItemStack s = getCurrencyStack(currencyId);
        if (!s.isEmpty()) return s.getHoverName().getString();
        // Without an icon the raw id is shown. A null id shows "".
        return (currencyId == null) ? "" : currencyId;
    }

    public static long getBalance(String currencyId) {
        Long v = balances.get(currencyId);
        // A currency the player has never held reads as 0.
        return (v == null) ? 0 : v;
    }

    public static String getLastStatus() { return lastStatus; }

    public static boolean getLastOk() { return lastOk; }

    public static void setLastStatus(boolean ok, String msg) {
        lastOk = ok;
        lastStatus = (msg == null) ? "" : msg;
    }

    // Setters for ClientPacketHandlers
    public static void setListings(List<ListingEntry> list) {
        listings = (list == null) ? List.of() : List.copyOf(list);
    }

    public static void setMyListings(List<MyListingEntry> list) {
        myListings = (list == null) ? List.of() : List.copyOf(list);
    }

    public static void setBalances(Map<String, Long> map) {
        // The map is copied so the caller's map is not shared.
        balances = (map == null) ? new HashMap<>() : new HashMap<>(map);
    }

    /** ids and icons are paired by index; a missing icon stays unknown. */
    public static void setCurrencies(List<String> ids, List<ItemStack> icons) {
        // A null id list clears all currencies and icons.
        allowedCurrencies = (ids == null) ? List.of() : List.copyOf(ids);
        Map<String, ItemStack> m = new HashMap<>();
        for (int i = 0; i < allowedCurrencies.size(); i++) {
            // If icons is shorter than ids, the remaining ids get no icon, and extra icons are
            // ignored. For example, ids [a, b, c] with icons [x] gives only a an icon.
            ItemStack icon = (icons != null && i < icons.size()) ? icons.get(i) : null;
            if (icon != null && !icon.isEmpty()) m.put(allowedCurrencies.get(i), icon);
        }
        // The map is built first and swapped in at the end, so readers never see it half filled.
        currencyStacks = m;
    }
}
