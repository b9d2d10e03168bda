/*
 * Keeps all Market Board (+) data in plain maps, with one instance for each server keyed by its
 * overworld level. Prices are lists of currency amounts, and balances are kept per player and per
 * currency id. Items and messages that cannot be delivered wait in pending queues until
 * deliverPending runs at login. Expiry uses MarketBoardState.LISTING_LIFETIME_MS, so both boards
 * expire listings after the same time. Nothing is written to disk, so everything is lost when the
 * server stops.
 */
package com.example.marketboard.hv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Market Board (+) server state: multi-currency prices, one per server, in memory only. */
public final class MarketBoardPlusState {

    /**
     * Checked by addAllowedCurrencyId, and quoted by the add-currency command when it fails.
     */
    public static final int MAX_CURRENCIES = 16;

    /**
     * Only returned by getMaxListingsPerPlayer. No method in this class enforces it.
     */
    private static final int MAX_LISTINGS_PER_PLAYER = 27;

    // one state per server, kept on its overworld for the server's run
    private static final Map<ServerLevel, MarketBoardPlusState> STATES = new WeakHashMap<>();

    /**
     * This server-side record is separate from ClientMarketBoardPlusData.PriceEntry, although it
     * has the same shape.
     */
    public record PriceEntry(String currencyId, int amount) {}

    /**
     * createdAtMs is what pruneExpired compares against the lifetime.
     */
    public record ListingData(UUID id, ItemStack stack, List<PriceEntry> price, UUID seller, long createdAtMs) {}

    // listings in posting order
    private final Map<UUID, ListingData> listings = new LinkedHashMap<>();
    // player -> currency id -> amount
    private final Map<UUID, Map<String, Long>> balances = new HashMap<>();
    /**
     * Stacks that are owed to players and wait for login delivery.
     */
    private final Map<UUID, List<ItemStack>> pendingItems = new HashMap<>();
    /**
     * Chat lines that are sent and then dropped at the player's next login.
     */
    private final Map<UUID, List<String>> pendingMsgs = new HashMap<>();
    // allowed currency item ids, in insertion order
    private final List<String> allowedCurrencyIds = new ArrayList<>();

    private MarketBoardPlusState() {}

    /**
     * The method is synchronized because WeakHashMap is not thread-safe. The weak key lets the
     * entry go once the overworld level is no longer referenced.
     */
    public static synchronized MarketBoardPlusState getAnyOverworld(MinecraftServer server) {
        return STATES.computeIfAbsent(server.overworld(), l -> new MarketBoardPlusState());
    }

    // =========================
    // Config
    // =========================

    public List<String> getAllowedCurrencyIds() {
        // Returns a copy, so callers cannot change the config around the checks below.
        return new ArrayList<>(allowedCurrencyIds);
    }

    /** adds an item id; false when full, already there or not a valid id */
    public boolean addAllowedCurrencyId(String id) {
        // tryParse checks syntax only, not the registry. The checks run in order (valid id, then
        // room, then duplicate) and all return the same false. For example, with 16 entries even a
        // duplicate fails on the size check.
        if (id == null || Identifier.tryParse(id) == null) return false;
        if (allowedCurrencyIds.size() >= MAX_CURRENCIES) return false;
        if (allowedCurrencyIds.contains(id)) return false;
        allowedCurrencyIds.add(id);
        return true;
    }

    /** item for a currency id; AIR when unknown or invalid */
    public Item getCurrencyItem(String id) {
        Identifier key = (id == null) ? null : Identifier.tryParse(id);
        if (key == null) return Items.AIR;
        // The item registry falls back to air for an unregistered key, which gives the AIR the
        // javadoc promises.
        return BuiltInRegistries.ITEM.getValue(key);
    }

    /**
     * This is a fixed setting. Buying one's own listing is reported as not allowed.
     */
    public boolean isSelfBuyAllowed() {
        return false;
    }

    /**
     * Exposes the constant above for code that enforces the limit.
     */
    public int getMaxListingsPerPlayer() {
        return MAX_LISTINGS_PER_PLAYER;
    }

    /**
     * This is a fixed setting that always reports true.
     */
    public boolean isBlockSoundEnabled() {
        return true;
    }

    // =========================
    // Listings
    // =========================

    public Optional<ListingData> findListing(UUID id) {
        if (id == null) return Optional.empty();
        return Optional.ofNullable(listings.get(id));
    }

    public List<ListingData> getListingsSnapshot() {
        return new ArrayList<>(listings.values());
    }

    /**
     * Scans every listing, so the cost grows with the size of the whole board. A null seller
     * matches nothing.
     */
    public List<ListingData> getListingsFor(UUID seller) {
        List<ListingData> out = new ArrayList<>();
        for (ListingData l : listings.values()) {
            if (l.seller().equals(seller)) out.add(l);
        }
        return out;
    }

    public int countListings(UUID seller) {
        // Builds the full list just to count it.
        return getListingsFor(seller).size();
    }

    /** stores a copy of the stack as a new listing; returns its id */
    public UUID addListing(UUID seller, ItemStack stack, List<PriceEntry> price, long now) {
        UUID id = UUID.randomUUID();
        // Both the stack and the price are copied, so later changes to the caller's objects do not
        // reach the listing. The stack must be non-null, and no limit or ownership check happens
        // here.
        listings.put(id, new ListingData(id, stack.copy(), copyPrice(price), seller, now));
        return id;
    }

    public boolean removeListing(UUID id) {
        return id != null && listings.remove(id) != null;
    }

    public boolean updatePrice(UUID id, List<PriceEntry> price) {
        ListingData l = (id == null) ? null : listings.get(id);
        // A missing listing, or a null or empty price list, leaves the old price in place. No
        // owner check is made here.
        if (l == null || price == null || price.isEmpty()) return false;
        // records are immutable: replace (keeps posting order)
        listings.put(id, new ListingData(l.id(), l.stack(), copyPrice(price), l.seller(), l.createdAtMs()));
        return true;
    }

    private static List<PriceEntry> copyPrice(List<PriceEntry> price) {
        if (price == null) return List.of();
        // toList gives an unmodifiable list. Null entries are dropped, but amounts are not
        // checked.
        return price.stream().filter(Objects::nonNull).toList();
    }

    /** moves expired listings to their sellers' pending items */
    public void pruneExpired(long now) {
        // Removing through the iterator avoids a ConcurrentModificationException during the scan.
        Iterator<ListingData> it = listings.values().iterator();
        while (it.hasNext()) {
            ListingData l = it.next();
            // With the default lifetime of 604,800,000 ms, a listing created at time t expires
            // from now = t + 604,800,000 onward, because the test is >= and not >.
            if (now - l.createdAtMs() >= MarketBoardState.LISTING_LIFETIME_MS) {
                it.remove();
                // The stack returns as a pending item, not into an inventory, so the seller gets
                // it at their next login.
                addPendingItem(l.seller(), l.stack().copy(), now);
            }
        }
    }

    // =========================
    // Balances
    // =========================

    public void addBalance(UUID player, String currencyId, long amount) {
        if (player == null || currencyId == null || amount == 0) return;
        // The inner LinkedHashMap keeps currencies in the order they were first credited. merge
        // adds to any existing amount, and a negative amount subtracts. A sum of 0 stays as an
        // entry rather than being removed.
        balances.computeIfAbsent(player, k -> new LinkedHashMap<>()).merge(currencyId, amount, Long::sum);
    }

    public Map<String, Long> getBalancesSnapshot(UUID player) {
        Map<String, Long> m = balances.get(player);
        // Returns an ordered copy, or an empty map for a player with no balances.
        return (m == null) ? new LinkedHashMap<>() : new LinkedHashMap<>(m);
    }

    /** debits one currency; refuses more than is stored */
    public boolean tryWithdraw(UUID player, String currencyId, long amount) {
        if (player == null || currencyId == null || amount <= 0) return false;
        Map<String, Long> m = balances.get(player);
        // A missing player or currency counts as 0, so any positive withdrawal then fails.
        long have = (m == null) ? 0L : m.getOrDefault(currencyId, 0L);
        if (amount > have) return false;
        // Reaching this line means have >= amount > 0, so m is not null. Withdrawing 10 from 10
        // removes the key, while withdrawing 4 from 10 leaves 6.
        if (have == amount) m.remove(currencyId);
        else m.put(currencyId, have - amount);
        return true;
    }

    // =========================
    // Pending items / messages (login delivery)
    // =========================

    public void addPendingItem(UUID player, ItemStack stack, long now) {
        // now: kept for the callers; queued items don't expire
        if (player == null || stack == null || stack.isEmpty()) return;
        // Stores a copy, so the caller's stack can change without affecting the queue.
        pendingItems.computeIfAbsent(player, k -> new ArrayList<>()).add(stack.copy());
    }

    public void addPendingMsg(UUID player, String msg) {
        if (player == null || msg == null) return;
        // Messages are not copied or trimmed here. deliverPending strips one trailing newline.
        pendingMsgs.computeIfAbsent(player, k -> new ArrayList<>()).add(msg);
    }

    /** called on login: sends queued messages, gives queued stacks that fully fit, keeps the rest */
    public void deliverPending(ServerPlayer player) {
        if (player == null) return;
        // Pruning below covers every seller, not just this player, so other players' items are
        // queued as well.
        UUID id = player.getUUID();
        // expired listings go back to their sellers first
        pruneExpired(System.currentTimeMillis());

        // remove takes the list out of the map, so each message is shown once even if items stay
        // queued.
        List<String> msgs = pendingMsgs.remove(id);
        if (msgs != null) {
            for (String msg : msgs) {
                String text = msg.endsWith("\n") ? msg.substring(0, msg.length() - 1) : msg;
                player.sendSystemMessage(Component.literal(text));
            }
        }

        // get leaves the list in place, so stacks that do not fit stay queued for a later login.
        List<ItemStack> list = pendingItems.get(id);
        if (list == null) return;
        Iterator<ItemStack> it = list.iterator();
        while (it.hasNext()) {
            ItemStack s = it.next();
            // Each stack goes in whole or not at all. A stack of 64 with room for only 40 is
            // skipped, while a smaller stack later in the list may still fit.
            if (!MarketBoardUtil.canFullyInsertInventory(player, s)) continue;
            MarketBoardUtil.insertIntoInventory(player, s);
            // Inventory.add shrinks the stack it inserts, so an empty stack means it was fully
            // delivered.
            if (s.isEmpty()) it.remove();
        }
        // Drops the empty entry so the map does not keep one for every player who has logged in.
        if (list.isEmpty()) pendingItems.remove(id);
    }
}
