/*
 * Turns decoded server-to-client market packets into client state held in ClientMarketBoardData
 * and ClientMarketBoardPlusData. Data handlers convert network entry types into client entry
 * types, store them and set dirty, while open handlers only record pendingScreen. clientTick later
 * applies both: it opens the pending screen, then calls onDataChanged once on the current board
 * screen. Ack and withdraw handlers only record a status line and leave dirty as it is.
 */
package com.example.marketboard.net;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.screen.IMarketBoardScreen;
import com.example.marketboard.client.screen.MarketBoardBrowseScreen;
import com.example.marketboard.client.screen.MarketBoardManageScreen;
import com.example.marketboard.client.screen.MarketBoardPlusBrowseScreen;
import com.example.marketboard.client.screen.MarketBoardPlusManageScreen;
import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.net.payload.plus.S2CPlusListPayload;
import com.example.marketboard.net.payload.plus.S2CPlusMyListingsPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Client side of the S2C payloads. Networking.invokeClient calls these by name and parameter
 * types, so names and signatures must match it exactly.
 */
public final class ClientPacketHandlers {
    private ClientPacketHandlers() {}

    // screen asked for by the last open packet; opened on the next client tick
    private static Screen pendingScreen = null;
    // set by the data handlers; the open board screen is told on the next client tick
    private static boolean dirty = false;

    /**
     * Several open packets arriving between two ticks leave only the last screen, and several data
     * updates collapse into a single onDataChanged call.
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;

        if (pendingScreen != null) {
            Screen s = pendingScreen;
            // Cleared before setScreen, so a screen is opened at most once even if setScreen
            // throws.
            pendingScreen = null;
            mc.setScreen(s);
        }

        // Checked after the screen switch, so data that arrived with an open packet reaches the
        // newly set screen when it implements IMarketBoardScreen; for any other screen the flag is
        // still cleared and the notice is dropped.
        if (dirty) {
            dirty = false;
            if (mc.screen instanceof IMarketBoardScreen board) board.onDataChanged();
        }
    }

    // -------- Open

    public static void handleOpen(boolean manage) {
        // A new screen object per packet; an earlier pending screen is replaced before it is ever
        // shown.
        pendingScreen = manage ? new MarketBoardManageScreen() : new MarketBoardBrowseScreen();
    }

    public static void handleOpenPlus(boolean manage) {
        pendingScreen = manage ? new MarketBoardPlusManageScreen() : new MarketBoardPlusBrowseScreen();
    }

    // -------- Market Board data

    public static void handleList(List<?> entries) {
        List<ClientMarketBoardData.ListingEntry> out = new ArrayList<>();
        // Entries of any other type are skipped silently; kept entries keep packet order and carry
        // id, stack and price, but not the seller name.
        for (Object o : entries) {
            if (o instanceof MBNetTypes.ListingEntry e) {
                out.add(new ClientMarketBoardData.ListingEntry(e.id(), e.stack(), e.price()));
            }
        }
        ClientMarketBoardData.setListings(out);
        dirty = true;
    }

    public static void handleBalance(long balance) {
        ClientMarketBoardData.setBalance(balance);
        dirty = true;
    }

    public static void handleMyListings(List<?> entries) {
        List<ClientMarketBoardData.MyListingEntry> out = new ArrayList<>();
        for (Object o : entries) {
            // createdAtMs is not carried into the client entry.
            if (o instanceof MBNetTypes.MyListingEntry e) {
                out.add(new ClientMarketBoardData.MyListingEntry(e.id(), e.stack(), e.price()));
            }
        }
        ClientMarketBoardData.setMyListings(out);
        dirty = true;
    }

    // currency id and sound flag are not used on the client
    public static void handleConfig(ItemStack currencyStack, String currencyId, boolean soundEnabled) {
        // The stack replaces the stored currency, and dirty makes the open screen hear of the
        // change.
        ClientMarketBoardData.setCurrency(currencyStack);
        dirty = true;
    }

    // -------- Market Board acks

    public static void handleBuyAck(boolean ok, String msg) {
        ClientMarketBoardData.setLastStatus(ok, msg);
        // the browse screen has no status line, so show it on the action bar too
        Minecraft mc = Minecraft.getInstance();
        // Nothing is shown without a player or with a null msg, but the status is recorded either
        // way.
        if (mc != null && mc.player != null && msg != null) {
            mc.player.displayClientMessage(Component.literal(msg), true);
        }
    }

    /**
     * Sell, remove and reprice acks only store the status; none of them sets dirty, so no
     * onDataChanged call follows from them alone.
     */
    public static void handleSellAck(boolean ok, String msg) {
        ClientMarketBoardData.setLastStatus(ok, msg);
    }

    public static void handleRemoveAck(boolean ok, String msg) {
        ClientMarketBoardData.setLastStatus(ok, msg);
    }

    public static void handleRepriceAck(boolean ok, String msg) {
        ClientMarketBoardData.setLastStatus(ok, msg);
    }

    public static void handleWithdraw(long moved) {
        // Any positive amount counts as success; zero or a negative amount stores the fixed
        // failure text. E.g. moved 12 with an unknown currency name stores (true, "Withdrew 12.").
        if (moved > 0) {
            ClientMarketBoardData.setLastStatus(true, withdrewMsg(moved, ClientMarketBoardData.getCurrencyDisplayName()));
        } else {
            ClientMarketBoardData.setLastStatus(false, "Withdraw failed.");
        }
    }

    // -------- Market Board (+) data

    public static void handlePlusList(List<?> entries) {
        List<ClientMarketBoardPlusData.ListingEntry> out = new ArrayList<>();
        for (Object o : entries) {
            // Same mapping as handleList, except that each price is a list of currency amounts
            // converted by toClientPrice.
            if (o instanceof S2CPlusListPayload.Entry e) {
                out.add(new ClientMarketBoardPlusData.ListingEntry(e.id(), e.stack(), toClientPrice(e.price())));
            }
        }
        ClientMarketBoardPlusData.setListings(out);
        dirty = true;
    }

    public static void handlePlusBalances(Map<?, ?> balances) {
        Map<String, Long> out = new HashMap<>();
        for (Map.Entry<?, ?> e : balances.entrySet()) {
            // Pairs with a non-String key or a non-Number value are dropped; longValue truncates
            // fractions, so 2.9 becomes 2.
            if (e.getKey() instanceof String id && e.getValue() instanceof Number n) {
                out.put(id, n.longValue());
            }
        }
        ClientMarketBoardPlusData.setBalances(out);
        dirty = true;
    }

    public static void handlePlusMyListings(List<?> entries) {
        List<ClientMarketBoardPlusData.MyListingEntry> out = new ArrayList<>();
        for (Object o : entries) {
            if (o instanceof S2CPlusMyListingsPayload.Entry e) {
                out.add(new ClientMarketBoardPlusData.MyListingEntry(e.id(), e.stack(), toClientPrice(e.price())));
            }
        }
        ClientMarketBoardPlusData.setMyListings(out);
        dirty = true;
    }

    // icons come first, as Networking passes them; the sound flag is not used on the client
    public static void handlePlusConfig(List<?> currencyIcons, List<?> currencyIds, boolean soundEnabled) {
        List<String> ids = new ArrayList<>();
        List<ItemStack> icons = new ArrayList<>();
        // Ids and icons are paired by index. A non-String id drops its icon too, keeping both
        // lists the same length; a missing or non-ItemStack icon becomes ItemStack.EMPTY, and
        // icons past the end of currencyIds are ignored. E.g. ids ["a", 7, "b"] with icons [X, Y]
        // give ids [a, b] and icons [X, EMPTY].
        for (int i = 0; i < currencyIds.size(); i++) {
            if (!(currencyIds.get(i) instanceof String id)) continue;
            Object icon = (i < currencyIcons.size()) ? currencyIcons.get(i) : null;
            ids.add(id);
            icons.add(icon instanceof ItemStack st ? st : ItemStack.EMPTY);
        }
        ClientMarketBoardPlusData.setCurrencies(ids, icons);
        dirty = true;
    }

    // -------- Market Board (+) acks

    public static void handlePlusBuyAck(boolean ok, String msg) {
        // Plus acks match the base sell, remove and reprice acks: status only, with no dirty flag
        // and no action-bar message.
        ClientMarketBoardPlusData.setLastStatus(ok, msg);
    }

    public static void handlePlusSellAck(boolean ok, String msg) {
        ClientMarketBoardPlusData.setLastStatus(ok, msg);
    }

    public static void handlePlusRemoveAck(boolean ok, String msg) {
        ClientMarketBoardPlusData.setLastStatus(ok, msg);
    }

    public static void handlePlusRepriceAck(boolean ok, String msg) {
        ClientMarketBoardPlusData.setLastStatus(ok, msg);
    }

    public static void handlePlusWithdraw(String currencyId, long moved) {
        // currencyId only selects the display name for the success text; the failure text is the
        // same for every currency.
        if (moved > 0) {
            ClientMarketBoardPlusData.setLastStatus(true, withdrewMsg(moved, ClientMarketBoardPlusData.getCurrencyDisplayName(currencyId)));
        } else {
            ClientMarketBoardPlusData.setLastStatus(false, "Withdraw failed.");
        }
    }

    // -------- Helpers

    // e.g. "Withdrew 5 Diamond."; the name is left out while it is unknown
    private static String withdrewMsg(long moved, String currencyName) {
        if (currencyName == null || currencyName.isEmpty()) return "Withdrew " + moved + ".";
        return "Withdrew " + moved + " " + currencyName + ".";
    }

    private static List<ClientMarketBoardPlusData.PriceEntry> toClientPrice(List<MarketBoardPlusState.PriceEntry> price) {
        List<ClientMarketBoardPlusData.PriceEntry> out = new ArrayList<>();
        // A null price list yields an empty list, never null; null entries are dropped and the
        // order of the rest is kept.
        if (price == null) return out;
        for (MarketBoardPlusState.PriceEntry pe : price) {
            if (pe != null) out.add(new ClientMarketBoardPlusData.PriceEntry(pe.currencyId(), pe.amount()));
        }
        return out;
    }
}
