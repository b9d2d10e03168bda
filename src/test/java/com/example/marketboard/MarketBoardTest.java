/*
 * Drives the market board mod end to end through the host: each test logs players in, gives them
 * items, opens screens with commands, clicks and types at fixed GUI coordinates or sends requests
 * straight from the client, then checks listings, balances, inventories and the text the screens
 * drew. The helpers turn inventory slots and list rows into click points from the screens'
 * layouts, read the drawn list back as "name @ price" strings, and wrap a request so its status
 * message can be compared. Screen actions and requests act for whichever player logged in last, so
 * a test logs a player in again before acting as them.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardState;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MarketBoardTest extends HostTestBase {

    // ---------- helpers (GUI 480x270; layouts from the screens' code)

    private MarketBoardState st() {
        // Looked up on each call rather than kept in a field, so every read goes through the
        // host's server as it stands at that moment.
        return MarketBoardState.getAnyOverworld(host.server);
    }

    private MarketBoardState.ListingData only() {
        // Fails the test unless exactly one listing exists, and puts the whole snapshot in the
        // message so an extra or missing listing is visible.
        List<MarketBoardState.ListingData> all = st().getListingsSnapshot();
        assertEquals(1, all.size(), "listings: " + all);
        return all.get(0);
    }

    private static int slotOf(Player p, Item item) {
        // Searches the 36 player slots, hotbar 0..8 then main 9..35, and returns the lowest index
        // holding the item, so an item spread over several stacks is found at its first one.
        for (int i = 0; i < 36; i++) if (p.getInventory().getItem(i).is(item)) return i;
        throw new AssertionError("no " + item + " in inventory");
    }

    /** Pick Item screen (240x170 at 120,50): grid 9..35 from (130,82), hotbar 0..8 at y 142. */
    private void clickSlot(int slot, boolean dbl) {
        // Hotbar slots use their own index as column; grid slots wrap every 9, so the column is
        // (slot - 9) % 9 and the row (slot - 9) / 9, and the +1 lands just inside the slot's
        // corner. Slot 12 gives x = 131 + 18 * 3 = 185, y = 83 + 18 * 0 = 83; slot 4 gives x =
        // 203, y = 143.
        int x = 131 + 18 * (slot < 9 ? slot : (slot - 9) % 9);
        int y = slot < 9 ? 143 : 83 + 18 * ((slot - 9) / 9);
        if (dbl) doubleClick(x, y); else click(x, y);
    }

    /** Browse (260x190 at 110,40) rows start at y 75; My Listings (same panel) at y 65; 18px rows. */
    private void clickBrowseRow(int i) { click(130, 75 + 18 * i + 9); }

    /**
     * Both row helpers click at x 130, 9 px below a row's top, which is its vertical middle; My
     * Listings rows sit 10 px higher than Browse rows, so row 1 is clicked at y 65 + 18 + 9 = 92
     * here and at 102 in Browse.
     */
    private void clickMyRow(int i) { click(130, 65 + 18 * i + 9); }

    /** The list rows drawn: "name @ price" (names sit at x 142 in both lists). */
    private List<String> rows() {
        // Renders the open screen once and uses that one draw list for both the names and the
        // prices.
        var t = host.render().texts;
        // Each name (a text at x 142) is paired with the first text right of x 200 on exactly the
        // same y, taken as its price, or with "?" when none matches; rows come out in drawing
        // order.
        return t.stream().filter(a -> a.x() == 142).map(a -> a.text() + " @ " + t.stream()
                .filter(b -> b.y() == a.y() && b.x() > 200).map(b -> b.text()).findFirst().orElse("?")).toList();
    }

    /** Gives the seller the items and posts them through Manage -> Sell -> Pick -> Post Listing. */
    private void post(ServerPlayer seller, Item item, int qty, int price) {
        // The screen steps below go through the client, which acts only for the client player, so
        // the seller must be the player logged in last.
        assertSame(seller, host.clientPlayer());
        give(seller, item, qty);
        run("marketboard manage");
        press("Sell");
        // Picks the first slot holding the item, wherever give placed it.
        clickSlot(slotOf(seller, item), false);
        press("Pick");
        // The quantity typed equals the amount just given, so the listing takes all of it.
        type("Qty", String.valueOf(qty));
        type("Price", String.valueOf(price));
        press("Post Listing");
    }

    private void buyFirstRow() {
        // Reopens Browse so the list is fresh, then buys whatever is drawn in row 0, so the caller
        // must make sure the wanted listing comes first.
        run("marketboard");
        clickBrowseRow(0);
        press("Buy");
    }

    /** Sends a request as the client and returns the status it left. */
    private String status(Runnable request) {
        // Clearing the status first means a request that sets none returns an empty string rather
        // than a message left by an earlier step.
        ClientMarketBoardData.setLastStatus(true, "");
        request.run();
        // The host passes payloads both ways synchronously, so one client tick after the request
        // is the only wait before the status is read.
        host.tick();
        return ClientMarketBoardData.getLastStatus();
    }

    // ---------- jobs

    @Test
    void browseShowsAnotherPlayersListingAndBalance() {
        ServerPlayer alice = login("alice");
        post(alice, Items.OAK_LOG, 10, 5);
        ServerPlayer bob = login("bob");
        // Credits bob's board balance directly instead of through a sale; bob holds no diamonds,
        // so the "Balance: 3 Diamond" line can only come from this balance.
        st().addBalance(bob.getUUID(), 3);
        run("marketboard");
        assertEquals("Market Board", title());
        assertEquals(List.of("Oak Log x10 @ 5"), rows());
        assertTrue(drawn().contains("Balance: 3 Diamond"), drawn().toString());
    }

    @Test
    void searchFiltersAndSortOrdersByName() {
        ServerPlayer alice = login("alice");
        post(alice, Items.STONE, 2, 1);
        post(alice, Items.OAK_LOG, 3, 2);
        post(alice, Items.IRON_INGOT, 4, 3);
        login("bob");
        run("marketboard");
        // Before any sort button is pressed, rows appear in the order the listings were posted.
        List<String> posted = List.of("Stone x2 @ 1", "Oak Log x3 @ 2", "Iron Ingot x4 @ 3");
        assertEquals(posted, rows());
        // The filter "log" matches "Oak Log", so the search ignores case and matches inside names.
        type("Search", "log");
        assertEquals(List.of("Oak Log x3 @ 2"), rows());
        // Clearing the search brings back every listing in the same order.
        type("Search", "");
        assertEquals(posted, rows());
        // Upd lists Iron Ingot, Oak Log, Stone, the reverse of posting order.
        press("Upd");
        assertEquals(List.of("Iron Ingot x4 @ 3", "Oak Log x3 @ 2", "Stone x2 @ 1"), rows());
        // Pressing A-Z afterwards restores the posting order.
        press("A-Z");
        assertEquals(posted, rows());
    }

    /**
     * Bob pays 5 of his 8 diamonds and keeps 3; alice gets nothing in her inventory but 5 on her
     * board balance, and bob's open Browse list is empty after the sale.
     */
    @Test
    void buyMovesItemAndPaysSeller() {
        ServerPlayer alice = login("alice");
        post(alice, Items.OAK_LOG, 10, 5);
        ServerPlayer bob = login("bob");
        give(bob, Items.DIAMOND, 8);
        run("marketboard");
        clickBrowseRow(0);
        press("Buy");
        assertEquals(10, count(bob, Items.OAK_LOG));
        assertEquals(3, count(bob, Items.DIAMOND));
        assertEquals(0, count(alice, Items.OAK_LOG));
        assertEquals(5, st().getBalance(alice.getUUID()));
        assertTrue(st().getListingsSnapshot().isEmpty());
        // The purchase status reaches the client player as an action-bar message.
        assertEquals("[action bar] Purchase completed.", lastMessage(host.minecraft.player));
        assertEquals(List.of(), rows());
    }

    @Test
    void manageScreenShowsActionsAndBalance() {
        ServerPlayer alice = login("alice");
        st().addBalance(alice.getUUID(), 7);
        run("marketboard manage");
        assertEquals("Manage", title());
        button("Sell");
        button("My Listings");
        assertTrue(drawn().contains("Diamond: 7"), drawn().toString());
    }

    @Test
    void sellPostsListingFromPickedSlot() {
        ServerPlayer alice = login("alice");
        give(alice, Items.STONE, 3);
        // Puts 20 logs straight into slot 12, the first grid row's fourth column, so the pick
        // below has a known slot.
        alice.getInventory().setItem(12, new ItemStack(Items.OAK_LOG, 20));
        run("marketboard manage");
        press("Sell");
        assertEquals("Pick Item", title());
        // A double click on the slot picks it and opens the Sell screen at once, without the Pick
        // button that post() presses.
        clickSlot(12, true);
        assertEquals("Sell", title());
        assertTrue(drawn().contains("Oak Log"), drawn().toString());
        type("Qty", "15");
        type("Price", "7");
        press("Post Listing");
        MarketBoardState.ListingData l = only();
        assertTrue(l.stack().is(Items.OAK_LOG));
        assertEquals(15, l.stack().getCount());
        assertEquals(7, l.priceDiamonds());
        assertEquals(alice.getUUID(), l.seller());
        // Listing 15 of 20 leaves 5 logs, and the stone in another slot is untouched.
        assertEquals(5, count(alice, Items.OAK_LOG));
        assertEquals(3, count(alice, Items.STONE));
        // After posting, the screen returns to Manage and shows the status there.
        assertEquals("Manage", title());
        assertTrue(drawn().contains("Listing posted."), drawn().toString());
    }

    @Test
    void withdrawListingReturnsItem() {
        ServerPlayer alice = login("alice");
        post(alice, Items.OAK_LOG, 10, 5);
        press("My Listings");
        // My Listings adds a suffix after the price that Browse rows do not show.
        assertEquals(List.of("Oak Log x10 @ 5\u2666"), rows());
        clickMyRow(0);
        press("Withdraw");
        assertEquals(10, count(alice, Items.OAK_LOG));
        assertTrue(st().getListingsSnapshot().isEmpty());
        assertTrue(drawn().contains("Listing removed: item returned."), drawn().toString());
        assertEquals(List.of(), rows());
    }

    @Test
    void withdrawListingWithFullInventoryQueuesUntilLogin() {
        ServerPlayer alice = login("alice");
        post(alice, Items.OAK_LOG, 10, 5);
        // Fills all 36 slots with full stacks of stone so the withdrawn logs cannot fit anywhere.
        for (int i = 0; i < 36; i++) alice.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        press("My Listings");
        clickMyRow(0);
        press("Withdraw");
        assertTrue(drawn().contains("Inventory full: item placed in queue."), drawn().toString());
        // The listing leaves the board even though the item could not be handed over; it waits in
        // the queue instead.
        assertTrue(st().getListingsSnapshot().isEmpty());
        assertEquals(0, count(alice, Items.OAK_LOG));
        // One slot is freed before logging in again; the host hands back the same inventory by
        // name, so the queued logs have room at login.
        alice.getInventory().setItem(20, ItemStack.EMPTY);
        ServerPlayer again = login("alice");
        assertEquals(10, count(again, Items.OAK_LOG));
    }

    @Test
    void changePriceFromMyListings() {
        ServerPlayer alice = login("alice");
        post(alice, Items.OAK_LOG, 10, 5);
        press("My Listings");
        clickMyRow(0);
        press("Price");
        assertEquals("Change Price", title());
        type("Price", "12");
        press("Confirm");
        // The new price is stored, the screen goes back to My Listings, and the row shows 12.
        assertEquals(12, only().priceDiamonds());
        assertEquals("My Listings", title());
        assertEquals(List.of("Oak Log x10 @ 12\u2666"), rows());
        assertTrue(drawn().contains("Price updated."), drawn().toString());
    }

    @Test
    void withdrawBalanceAfterSale() {
        ServerPlayer alice = login("alice");
        post(alice, Items.OAK_LOG, 10, 5);
        ServerPlayer bob = login("bob");
        give(bob, Items.DIAMOND, 5);
        // Bob buys the 5-diamond listing with exactly 5 diamonds, leaving alice a balance of 5.
        buyFirstRow();
        // Logging alice in again makes her the client player, so the manage screen below is hers.
        login("alice");
        run("marketboard manage");
        assertTrue(drawn().contains("Diamond: 5"), drawn().toString());
        type("Withdraw", "5");
        // Withdrawing all 5 turns the balance into 5 diamond items and leaves it at 0, which the
        // screen redraws.
        press("Withdraw Diamond");
        assertEquals(5, count(alice, Items.DIAMOND));
        assertEquals(0, st().getBalance(alice.getUUID()));
        List<String> d = drawn();
        assertTrue(d.contains("Withdrew 5 Diamond.") && d.contains("Diamond: 0"), d.toString());
    }

    @Test
    void opChangesCurrencyForOnlineClientAndBuying() {
        ServerPlayer alice = login("alice");
        // The listing costs 3, matching both the 3 emeralds and the 3 diamonds the admin holds.
        post(alice, Items.OAK_LOG, 10, 3);
        ServerPlayer admin = loginOp("admin");
        give(admin, Items.DIAMOND, 3);
        give(admin, Items.EMERALD, 3);
        run("marketboard");
        assertTrue(drawn().contains("Balance: 0 Diamond"), drawn().toString());
        // The command returns 1 on success and the admin's Browse screen stays open, its balance
        // line switching from Diamond to Emerald.
        assertEquals(1, run("marketboard currency minecraft:emerald"));
        assertEquals("Market Board", title());
        assertTrue(drawn().contains("Balance: 0 Emerald"), drawn().toString());
        clickBrowseRow(0);
        // The purchase is now paid in emeralds: all 3 are spent, the diamonds stay, and alice's
        // balance rises by the price.
        press("Buy");
        assertEquals(10, count(admin, Items.OAK_LOG));
        assertEquals(0, count(admin, Items.EMERALD));
        assertEquals(3, count(admin, Items.DIAMOND));
        assertEquals(3, st().getBalance(alice.getUUID()));
    }

    @Test
    void expiredListingsGoBackToSellerAtLogin() {
        loginOp("admin");
        // Allows emerald as a currency on the plus board first, so the stone can be priced in
        // emeralds below.
        assertEquals(1, run("marketboardplus currency add minecraft:emerald"));
        ServerPlayer alice = login("alice");
        post(alice, Items.OAK_LOG, 10, 5);
        give(alice, Items.STONE, 4);
        int stoneSlot = slotOf(alice, Items.STONE);
        // Sends the plus sell request straight from the client: all 4 stone from their slot for 2
        // emeralds.
        MarketBoardPlusClientNetworking.sell(stoneSlot, 4,
                List.of(new ClientMarketBoardPlusData.PriceEntry("minecraft:emerald", 2)));
        host.tick();
        MarketBoardPlusState plus = MarketBoardPlusState.getAnyOverworld(host.server);
        // Each board now holds one listing, and both items have left alice's inventory.
        assertEquals(10, only().stack().getCount());
        assertEquals(1, plus.getListingsSnapshot().size());
        assertEquals(0, count(alice, Items.OAK_LOG) + count(alice, Items.STONE));

        // The listings were posted moments before, so a time one lifetime from now lies past the
        // lifetime of both.
        long later = System.currentTimeMillis() + MarketBoardState.LISTING_LIFETIME_MS;
        st().pruneExpired(later);
        plus.pruneExpired(later);
        assertTrue(st().getListingsSnapshot().isEmpty());
        assertTrue(plus.getListingsSnapshot().isEmpty());
        // Browse shows no rows once the main board has been pruned.
        run("marketboard");
        assertEquals(List.of(), rows());

        // Only after logging in again does the test check that both expired stacks are back, 10
        // logs and 4 stone.
        ServerPlayer again = login("alice");
        assertEquals(10, count(again, Items.OAK_LOG));
        assertEquals(4, count(again, Items.STONE));
    }

    // ---------- rules and error paths

    @Test
    void sellRefusals() {
        ServerPlayer alice = login("alice");
        give(alice, Items.OAK_LOG, 40);
        give(alice, Items.DIAMOND, 5);
        // Arguments are slot, quantity and price; the test relies on give putting the logs in slot
        // 0 and the diamonds in slot 1, so slot 5 is empty, slot 1 is the currency and 41 is one
        // more than slot 0 holds.
        assertEquals("Empty slot.", status(() -> MarketBoardClientNetworking.sell(5, 1, 5)));
        assertEquals("You cannot sell the current currency item.", status(() -> MarketBoardClientNetworking.sell(1, 1, 5)));
        assertEquals("Invalid quantity.", status(() -> MarketBoardClientNetworking.sell(0, 41, 5)));
        // None of the refusals moved items or created a listing.
        assertTrue(st().getListingsSnapshot().isEmpty());
        assertEquals(40, count(alice, Items.OAK_LOG));
        assertEquals(5, count(alice, Items.DIAMOND));
        // Twenty-seven single-log listings succeed, filling alice's listing limit.
        for (int i = 0; i < 27; i++) {
            assertEquals("Listing posted.", status(() -> MarketBoardClientNetworking.sell(0, 1, 5)));
        }
        // The 28th is refused, so the log count ends at 40 - 27 = 13.
        assertEquals("Listing limit reached (27).", status(() -> MarketBoardClientNetworking.sell(0, 1, 5)));
        assertEquals(27, st().countListings(alice.getUUID()));
        assertEquals(13, count(alice, Items.OAK_LOG));
    }

    @Test
    void buyRefusals() {
        ServerPlayer alice = login("alice");
        post(alice, Items.OAK_LOG, 10, 5);
        // The listing's id lets the requests below target it without going through the screens.
        UUID id = only().id();
        give(alice, Items.DIAMOND, 5);
        // Alice cannot buy her own listing even though she holds enough diamonds, and nothing
        // changes hands.
        assertEquals("Self-buy disabled.", status(() -> MarketBoardClientNetworking.buy(id)));
        assertEquals(5, count(alice, Items.DIAMOND));
        assertEquals(0, count(alice, Items.OAK_LOG));

        ServerPlayer bob = login("bob");
        give(bob, Items.DIAMOND, 4);
        // Bob is one diamond short of the price of 5; he keeps his 4 and the listing stays with
        // the same id.
        assertEquals("Not enough Diamond.", status(() -> MarketBoardClientNetworking.buy(id)));
        assertEquals(4, count(bob, Items.DIAMOND));
        assertEquals(0, count(bob, Items.OAK_LOG));
        assertEquals(id, only().id());
        assertEquals(0, st().getBalance(alice.getUUID()));

        // With exactly 5 the purchase goes through, and a second buy of the same id finds nothing.
        give(bob, Items.DIAMOND, 1);
        assertEquals("Purchase completed.", status(() -> MarketBoardClientNetworking.buy(id)));
        assertEquals("Listing not found.", status(() -> MarketBoardClientNetworking.buy(id)));
        assertEquals(0, count(bob, Items.DIAMOND));
        assertEquals(10, count(bob, Items.OAK_LOG));
        assertEquals(5, st().getBalance(alice.getUUID()));
    }

    @Test
    void withdrawRefusals() {
        ServerPlayer alice = login("alice");
        UUID a = alice.getUUID();
        st().addBalance(a, 100);
        run("marketboard manage");
        // Fills slots 1..35, leaving slot 0 as the only room, enough for one stack of 64 diamonds.
        for (int i = 1; i < 36; i++) alice.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        // Withdrawing 65 with that room fails as a whole: the balance stays 100 and no diamond is
        // given.
        assertEquals("Withdraw failed.", status(() -> MarketBoardClientNetworking.withdraw(65)));
        assertEquals(100, st().getBalance(a));
        assertEquals(0, count(alice, Items.DIAMOND));
        assertEquals("Withdrew 64 Diamond.", status(() -> MarketBoardClientNetworking.withdraw(64)));
        // Clearing the slots gives room again, so the next failure comes from the balance, now 100
        // - 64 = 36, being below 37.
        for (int i = 1; i < 36; i++) alice.getInventory().setItem(i, ItemStack.EMPTY);
        assertEquals("Withdraw failed.", status(() -> MarketBoardClientNetworking.withdraw(37)));
        // The manage screen opened earlier also draws the refusal.
        assertTrue(drawn().contains("Withdraw failed."), drawn().toString());
        assertEquals(36, st().getBalance(a));
        assertEquals(64, count(alice, Items.DIAMOND));
    }

    @Test
    void repriceRefusals() {
        ServerPlayer alice = login("alice");
        post(alice, Items.OAK_LOG, 10, 5);
        UUID id = only().id();
        // Prices must lie between 1 and 999999: 0 and 1000000 are both refused and the price stays
        // 5.
        assertEquals("Invalid price (max: 999999).", status(() -> MarketBoardClientNetworking.reprice(id, 0)));
        assertEquals("Invalid price (max: 999999).", status(() -> MarketBoardClientNetworking.reprice(id, 1000000)));
        assertEquals(5, only().priceDiamonds());
        login("bob");
        // Bob, now the client player, may not reprice alice's listing.
        assertEquals("Unable to edit this listing.", status(() -> MarketBoardClientNetworking.reprice(id, 7)));
        assertEquals(5, only().priceDiamonds());
    }

    @Test
    void adminCommandsRefusedWithoutPermission() {
        ServerPlayer bob = login("bob");
        // Without op the command fails to parse, run returns 0, and the host sends the parse error
        // to bob's chat.
        assertEquals(0, run("marketboard currency minecraft:emerald"));
        assertTrue(lastMessage(bob).startsWith("Unknown or incomplete command"), lastMessage(bob));
        assertEquals(Items.DIAMOND, st().getCurrencyItem());
        // Counts bob's messages first to show that the plus command adds exactly one error line.
        int before = bob.messages.size();
        assertEquals(0, run("marketboardplus currency add minecraft:emerald"));
        assertEquals(before + 1, bob.messages.size());
        assertTrue(lastMessage(bob).startsWith("Unknown or incomplete command"), lastMessage(bob));
        // Neither currency changed: the board still uses diamonds and the plus board allows none.
        assertTrue(MarketBoardPlusState.getAnyOverworld(host.server).getAllowedCurrencyIds().isEmpty());
    }
}
