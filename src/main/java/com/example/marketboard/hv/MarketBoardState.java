/*
 * Keeps the single-currency Market Board for one server in memory, with one instance keyed by the
 * overworld level. Listings are priced in counts of one currency item, which operators can change
 * while the server runs. A purchase takes items from the buyer's inventory and credits the
 * seller's balance rather than handing over items. Expired or returned stacks that do not fit wait
 * in pendingItems until deliverPending runs at login, and that method prunes expired listings
 * first.
 */
package com.example.marketboard.hv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Market Board server state: one per server, in memory only. */
public final class MarketBoardState {

    // listing lifetime; can be shortened with -Dmarketboard.listingLifetimeMs=...
    public static final long LISTING_LIFETIME_MS = Long.getLong("marketboard.listingLifetimeMs", 7L * 24 * 60 * 60 * 1000);

    /**
     * Only returned by getMaxListingsPerPlayer. createListing does not check it.
     */
    private static final int MAX_LISTINGS_PER_PLAYER = 27;
    /**
     * Bounds checked by tryUpdateListingPriceAtomic, which allows 1 to 999999.
     */
    private static final int MAX_PRICE = 999999;

    // one state per server, kept on its overworld for the server's run
    private static final Map<ServerLevel, MarketBoardState> STATES = new WeakHashMap<>();

    /**
     * priceDiamonds counts whatever currencyItem is at the time of the purchase, not always
     * diamonds.
     */
    public record ListingData(UUID id, ItemStack stack, int priceDiamonds, UUID seller, long createdAtMs) {}

    /**
     * FAIL means the listing is missing or belongs to another player. RETURNED means the stack
     * went into the inventory, and QUEUED means it waits for the next login.
     */
    public enum RemoveOutcome { FAIL, RETURNED, QUEUED }

    public enum RepriceOutcome { OK, INVALID_PRICE, NOT_FOUND, NOT_OWNER }

    // listings in posting order
    private final Map<UUID, ListingData> listings = new LinkedHashMap<>();
    /**
     * Holds currency earned from sales that sellers have not yet withdrawn.
     */
    private final Map<UUID, Long> balances = new HashMap<>();
    private final Map<UUID, List<ItemStack>> pendingItems = new HashMap<>();

    /**
     * The currency starts as diamonds after every server start, because the change from the
     * currency command is not saved.
     */
    private Item currencyItem = Items.DIAMOND;

    private MarketBoardState() {}

    public static synchronized MarketBoardState getAnyOverworld(MinecraftServer server) {
        return STATES.computeIfAbsent(server.overworld(), l -> new MarketBoardState());
    }

    // =========================
    // Config
    // =========================

    public Item getCurrencyItem() {
        return currencyItem;
    }

    public String getCurrencyItemIdString() {
        return BuiltInRegistries.ITEM.getKey(currencyItem).toString();
    }

    public void setCurrencyItem(Item item) {
        // AIR is rejected, so the currency can never be an empty item.
        if (item == null || item == Items.AIR) return;
        currencyItem = item;
    }

    public boolean isSelfBuyAllowed() {
        return false;
    }

    public int getMaxListingsPerPlayer() {
        return MAX_LISTINGS_PER_PLAYER;
    }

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

    public List<ListingData> getListingsFor(UUID seller) {
        List<ListingData> out = new ArrayList<>();
        for (ListingData l : listings.values()) {
            if (l.seller().equals(seller)) out.add(l);
        }
        return out;
    }

    public int countListings(UUID seller) {
        return getListingsFor(seller).size();
    }

    /** stores a copy of the stack as a new listing */
    public boolean createListing(ServerPlayer seller, ItemStack stack, int price) {
        if (seller == null || stack == null || stack.isEmpty()) return false;

        UUID id = UUID.randomUUID();
        // The timestamp is the server's wall-clock time, which pruneExpired compares against
        // LISTING_LIFETIME_MS.
        listings.put(id, new ListingData(id, stack.copy(), price, seller.getUUID(), System.currentTimeMillis()));
        return true;
    }

    /** pays the seller's balance, gives the item, removes the listing; false moves nothing */
    public boolean buyListing(ServerPlayer buyer, UUID id) {
        // A null id is treated the same as an unknown listing.
        ListingData l = (id == null) ? null : listings.get(id);
        if (buyer == null || l == null) return false;

        // take the payment first (removes nothing when short)
        if (!MarketBoardUtil.removeItems(buyer, currencyItem, l.priceDiamonds())) return false;

        // The payment has already been taken at this point, so the listing is removed before the
        // item is handed over.
        listings.remove(id);
        // giveOrDrop drops whatever does not fit at the buyer's feet, so the purchase never fails
        // on space.
        MarketBoardUtil.giveOrDrop(buyer, l.stack().copy());
        // The seller is credited in balance, not items. A price of 5 takes 5 of the current
        // currency item from the buyer and adds 5 to the seller's balance, even if the currency
        // changed after the item was listed.
        addBalance(l.seller(), l.priceDiamonds());
        return true;
    }

    public RepriceOutcome tryUpdateListingPriceAtomic(ServerPlayer player, UUID id, int newPrice) {
        // The price is checked before the lookup, so 0 or 1000000 returns INVALID_PRICE even for
        // an unknown id.
        if (newPrice < 1 || newPrice > MAX_PRICE) return RepriceOutcome.INVALID_PRICE;
        ListingData l = (id == null) ? null : listings.get(id);
        if (l == null) return RepriceOutcome.NOT_FOUND;
        if (player == null || !l.seller().equals(player.getUUID())) return RepriceOutcome.NOT_OWNER;

        // records are immutable: replace (keeps posting order)
        listings.put(id, new ListingData(l.id(), l.stack(), newPrice, l.seller(), l.createdAtMs()));
        return RepriceOutcome.OK;
    }

    /** seller takes a listing back: into the inventory if it fits, else queued */
    public RemoveOutcome removeListingToPlayerOrPending(ServerPlayer player, UUID id, long now) {
        // A null id is treated the same as an unknown listing.
        ListingData l = (id == null) ? null : listings.get(id);
        if (player == null || l == null) return RemoveOutcome.FAIL;
        // Only the seller can take a listing back.
        if (!l.seller().equals(player.getUUID())) return RemoveOutcome.FAIL;

        // The listing is removed before delivery, and the copied stack below then goes into the
        // inventory or the queue.
        listings.remove(id);
        ItemStack stack = l.stack().copy();
        // The room check comes first, so a stack that fits only partly is queued whole rather than
        // split.
        if (MarketBoardUtil.canFullyInsertInventory(player, stack)) {
            MarketBoardUtil.insertIntoInventory(player, stack);
            // should not happen after the check, but never lose items
            if (!stack.isEmpty()) queuePending(player.getUUID(), stack);
            // The result is RETURNED even if a leftover had to be queued.
            return RemoveOutcome.RETURNED;
        }
        queuePending(player.getUUID(), stack);
        return RemoveOutcome.QUEUED;
    }

    /** moves expired listings to their sellers' pending items */
    public void pruneExpired(long now) {
        // Removing through the iterator avoids a ConcurrentModificationException during the scan.
        Iterator<ListingData> it = listings.values().iterator();
        while (it.hasNext()) {
            ListingData l = it.next();
            // The test is >=, so a listing expires exactly when its age reaches the lifetime.
            if (now - l.createdAtMs() >= LISTING_LIFETIME_MS) {
                it.remove();
                // The expired stack goes to its seller's pending queue and arrives at their next
                // login.
                queuePending(l.seller(), l.stack().copy());
            }
        }
    }

    // =========================
    // Balances
    // =========================

    public long getBalance(UUID player) {
        // A player with no entry has a balance of 0.
        return balances.getOrDefault(player, 0L);
    }

    public void addBalance(UUID player, long amount) {
        // Null players and zero amounts are ignored, so no zero entries are created here.
        if (player == null || amount == 0) return;
        balances.merge(player, amount, Long::sum);
    }

    /** debits the balance; refuses an amount over it */
    public boolean tryWithdrawCurrency(UUID player, long amount) {
        if (player == null || amount <= 0) return false;
        long have = getBalance(player);
        // With a balance of 10, withdrawing 11 fails and withdrawing 10 leaves 0.
        if (amount > have) return false;
        // The entry stays in the map even when the new balance is 0.
        balances.put(player, have - amount);
        return true;
    }

    // =========================
    // Pending items (login delivery)
    // =========================

    private void queuePending(UUID player, ItemStack stack) {
        // The stack is stored as given, not copied, so callers pass in copies.
        if (stack == null || stack.isEmpty()) return;
        pendingItems.computeIfAbsent(player, k -> new ArrayList<>()).add(stack);
    }

    /** called on login: gives queued stacks that fully fit, keeps the rest */
    public void deliverPending(ServerPlayer player) {
        if (player == null) return;
        // expired listings go back to their sellers first
        pruneExpired(System.currentTimeMillis());

        // get leaves the list in place, so stacks that do not fit stay queued for a later login.
        List<ItemStack> list = pendingItems.get(player.getUUID());
        if (list == null) return;
        Iterator<ItemStack> it = list.iterator();
        while (it.hasNext()) {
            ItemStack s = it.next();
            // Each stack goes in whole or is skipped, so a smaller stack later in the list may
            // still be delivered.
            if (!MarketBoardUtil.canFullyInsertInventory(player, s)) continue;
            MarketBoardUtil.insertIntoInventory(player, s);
            // Inventory.add shrinks the stack as it inserts, so only a fully delivered stack is
            // removed from the queue.
            if (s.isEmpty()) it.remove();
        }
        // Drops the empty entry once every queued stack has been delivered.
        if (list.isEmpty()) pendingItems.remove(player.getUUID());
    }
}
