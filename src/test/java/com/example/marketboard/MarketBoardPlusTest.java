/*
 * Drives Market Board + end to end through the host. An operator registers currencies by command,
 * then players list, buy, remove, reprice and withdraw, either by clicking screens or by calling
 * MarketBoardPlusClientNetworking directly. Each check reads back the server's
 * MarketBoardPlusState, inventories, chat or the drawn text. The host's client player is whoever
 * logged in last, and helpers such as post act for that player. Click coordinates come from the
 * centred panel positions plus fixed offsets to each list or grid.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardPlusState.PriceEntry;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * Market Board +: every screen centres its panel in the 480x270 GUI, so
 * Manage (+) 340x190 sits at (70,40), Browse 340x190 at (70,40), Remove Listing 320x190 at (80,40),
 * Pick item 250x170 at (115,50).
 */
class MarketBoardPlusTest extends HostTestBase {
    /**
     * Currency ids as the commands and the state store them; the Sell form cycles through
     * currencies in the order they were added.
     */
    private static final String EM = "minecraft:emerald", GOLD = "minecraft:gold_ingot", IRON = "minecraft:iron_ingot";
    /**
     * Text the Manage screen draws while no currency exists; the first test checks that it
     * disappears once one is added.
     */
    private static final String HINT = "Admin: /marketboardplus currency add <item> (max 16)";

    /**
     * Reads the server-side state directly, so assertions see what the server stored rather than
     * what the client was told.
     */
    private MarketBoardPlusState st() {
        return MarketBoardPlusState.getAnyOverworld(host.server);
    }

    /**
     * Each add must make the command return 1, and the id is the assertion message, so a failure
     * names the id that failed.
     */
    private void addCurrencies(String... ids) {
        for (String id : ids) assertEquals(1, run("marketboardplus currency add " + id), id);
    }

    /**
     * Builds the client-side price entry that the networking helpers take, not the state's
     * PriceEntry imported above, which is the type stored prices are compared against.
     */
    private static ClientMarketBoardPlusData.PriceEntry pe(String id, int amount) {
        return new ClientMarketBoardPlusData.PriceEntry(id, amount);
    }

    /**
     * Gives the index of the first non-equipment slot holding the item, or -1; post passes it
     * straight on as the sell slot.
     */
    private static int slotOf(Player p, Item item) {
        List<ItemStack> items = p.getInventory().getNonEquipmentItems();
        for (int i = 0; i < items.size(); i++) if (items.get(i).is(item)) return i;
        return -1;
    }

    /** The client's player lists n of the item (given to them first) at this price; returns the listing id. */
    private UUID post(Item item, int n, ClientMarketBoardPlusData.PriceEntry... price) {
        // Acts for whichever player the host's client currently is, so calling post after
        // login("bob") lists as bob.
        ServerPlayer p = host.clientPlayer();
        give(p, item, n);
        MarketBoardPlusClientNetworking.sell(slotOf(p, item), n, List.of(price));
        // The tick carries the sell to the server and its answer back, and only then does
        // getLastStatus hold the result for this listing.
        host.tick();
        assertEquals("Listing created.", ClientMarketBoardPlusData.getLastStatus());
        List<MarketBoardPlusState.ListingData> all = st().getListingsSnapshot();
        // Treats the snapshot's last listing as the new one, so it assumes listings are appended
        // in creation order.
        return all.get(all.size() - 1).id();
    }

    /**
     * orElseThrow fails the test outright if the listing no longer exists.
     */
    private List<PriceEntry> priceOf(UUID id) {
        return st().findListing(id).orElseThrow().price();
    }

    /**
     * Presses in order; each press re-renders first, so a label changed by the previous press is
     * the one looked up.
     */
    private void pressAll(String... labels) {
        for (String l : labels) press(l);
    }

    /** Manage (+) -> Remove Listing -> first row selected. */
    private void openMyFirstListing() {
        // Centring gives Remove Listing x = (480 - 320) / 2 = 80 and y = (270 - 190) / 2 = 40, so
        // its row list sits 10 px right of and 28 px below the panel corner.
        run("marketboardplus manage");
        press("Remove Listing");
        assertEquals("My Listings (+)", title());
        click(100, 76); // row 0: list at (90,68), 16 px rows
    }

    /**
     * The Manage screen is already open when the command runs, and drawn() re-renders it, so the
     * test shows the open screen picking up the new currency without being reopened.
     */
    @Test
    void addingACurrencyConfirmsInChatAndShowsOnTheOpenManageScreen() {
        ServerPlayer alice = loginOp("alice");
        run("marketboardplus manage");
        assertEquals("Manage (+)", title());
        assertTrue(drawn().contains(HINT), drawn().toString());

        run("marketboardplus currency add minecraft:emerald");

        assertEquals("Market Board + currency added: minecraft:emerald", lastMessage(alice));
        assertEquals(List.of(EM), st().getAllowedCurrencyIds());
        List<String> shown = drawn();
        assertTrue(shown.contains("Currency: Emerald"), shown.toString());
        assertFalse(shown.contains(HINT), shown.toString());
    }

    /**
     * Alice lists 4 logs for 2 emerald and 1 gold, then bob opens the board. The emerald part
     * draws as x2 and the gold part as x1, so x2 lying left of x1 means the parts are laid out in
     * listing order. "x4" appears only inside "Oak Log x4", so the exact-match lookups cannot
     * confuse it with them.
     */
    @Test
    void browseShowsTheItemAndEachPricePart() {
        loginOp("alice");
        addCurrencies(EM, GOLD);
        post(Items.OAK_LOG, 4, pe(EM, 2), pe(GOLD, 1));

        login("bob");
        run("marketboardplus");

        assertEquals("Market Board +", title());
        var texts = host.render().texts;
        List<String> shown = texts.stream().map(t -> t.text()).toList();
        assertTrue(shown.contains("Oak Log x4"), shown.toString());
        int x2 = texts.stream().filter(t -> t.text().equals("x2")).findFirst().orElseThrow().x();
        int x1 = texts.stream().filter(t -> t.text().equals("x1")).findFirst().orElseThrow().x();
        assertTrue(x2 < x1, "price parts in listing order");
    }

    /**
     * Bob starts with 5 emerald and 3 gold and pays 2 + 1, leaving 3 and 2. The seller's share
     * lands in alice's stored balances, not her inventory.
     */
    @Test
    void buyingMovesTheItemAndEveryCurrency() {
        ServerPlayer alice = loginOp("alice");
        addCurrencies(EM, GOLD);
        UUID id = post(Items.OAK_LOG, 4, pe(EM, 2), pe(GOLD, 1));

        ServerPlayer bob = login("bob");
        give(bob, Items.EMERALD, 5);
        give(bob, Items.GOLD_INGOT, 3);
        run("marketboardplus");
        // Browse centres at ((480 - 340) / 2, (270 - 190) / 2) = (70,40), and its list starts 10
        // px right and 34 px down.
        click(90, 82); // row 0 of the list at (80,74)
        press("Buy");

        assertEquals(4, count(bob, Items.OAK_LOG));
        assertEquals(3, count(bob, Items.EMERALD));
        assertEquals(2, count(bob, Items.GOLD_INGOT));
        assertTrue(st().findListing(id).isEmpty());
        assertEquals(Map.of(EM, 2L, GOLD, 1L), st().getBalancesSnapshot(alice.getUUID()));
        assertTrue(drawn().contains("Purchase successful."), drawn().toString());
    }

    /**
     * Bob pays 2 emerald and 3 gold, so alice's balances become emerald 2 and gold 3. Withdrawing
     * 2 gold leaves 1 gold stored and puts 2 ingots in her inventory, while emerald is untouched
     * in both places.
     */
    @Test
    void manageWithdrawsTheSelectedStoredCurrency() {
        ServerPlayer alice = loginOp("alice");
        addCurrencies(EM, GOLD);
        UUID id = post(Items.OAK_LOG, 4, pe(EM, 2), pe(GOLD, 3));
        ServerPlayer bob = login("bob");
        give(bob, Items.EMERALD, 2);
        give(bob, Items.GOLD_INGOT, 3);
        MarketBoardPlusClientNetworking.buy(id);
        host.tick();

        // Logging in again makes alice the client player, and the returned object replaces the old
        // reference so later counts read the current player.
        alice = login("alice");
        run("marketboardplus manage");
        // The grid sits at Manage's (70,40) plus (10,48), so cell 1 spans x 98 to 115; the
        // currencies were added emerald then gold, so cell 1 is gold.
        click(99, 89); // grid at (80,88), 18 px cells: cell 1 = gold
        type("Amount", "2");
        press("Withdraw");

        assertEquals(2, count(alice, Items.GOLD_INGOT));
        assertEquals(0, count(alice, Items.EMERALD));
        assertEquals(Map.of(EM, 2L, GOLD, 1L), st().getBalancesSnapshot(alice.getUUID()));
        List<String> shown = drawn();
        assertTrue(shown.contains("Withdrew 2 Gold Ingot."), shown.toString());
        assertTrue(shown.contains("Currency: Gold Ingot"), shown.toString());
        assertTrue(shown.contains("1"), "gold cell shows the stored amount left: " + shown);
    }

    /**
     * Stone in slot 0 and logs in slot 10 check that the picker selects by position: only 3 of the
     * 10 logs leave, and the stone stays at 5.
     */
    @Test
    void sellFormListsWithThreeCurrenciesInRowOrder() {
        ServerPlayer alice = loginOp("alice");
        addCurrencies(EM, GOLD, IRON);
        give(alice, Items.STONE, 5);                              // slot 0
        // Slot 10 is set directly so the logs don't land in the next free slot after the stone.
        alice.getInventory().setItem(10, new ItemStack(Items.OAK_LOG, 10));

        run("marketboardplus manage");
        press("Sell");
        // Pick item centres at ((480 - 250) / 2, (270 - 170) / 2) = (115,50), with its grid 10 px
        // right and 32 px down. The grid's first cell is slot 9, so row 0, column 1 is slot 10.
        click(144, 83); // slot 10: grid at (125,82), 18 px pitch, row 0 col 1
        press("Continue");
        assertEquals("Sell (+)", title());
        type("Qty", "3");
        // Every row starts on Emerald, and each press steps to the next currency in added order,
        // wrapping after the last. Row 1 pressed twice gives Iron, row 2 pressed once gives Gold,
        // and row 3 pressed three times returns to Emerald.
        pressAll("Currency 1: Emerald", "Currency 1: Gold Ingot");                              // -> Iron Ingot
        press("Currency 2: Emerald");                                                           // -> Gold Ingot
        pressAll("Currency 3: Emerald", "Currency 3: Gold Ingot", "Currency 3: Iron Ingot");    // wraps -> Emerald
        // button() only asserts that the labels exist, which confirms each row's final currency
        // before the amounts are typed.
        button("Currency 1: Iron Ingot");
        button("Currency 2: Gold Ingot");
        button("Currency 3: Emerald");
        type("Amt1", "4");
        type("Amt2", "5");
        type("Amt3", "6");
        press("Confirm");

        List<MarketBoardPlusState.ListingData> all = st().getListingsSnapshot();
        assertEquals(1, all.size());
        // The stored price follows row order (iron 4, gold 5, emerald 6), not the order in which
        // the currencies were added.
        assertEquals(List.of(new PriceEntry(IRON, 4), new PriceEntry(GOLD, 5), new PriceEntry(EM, 6)), all.get(0).price());
        assertTrue(all.get(0).stack().is(Items.OAK_LOG));
        assertEquals(3, all.get(0).stack().getCount());
        assertEquals(7, count(alice, Items.OAK_LOG));
        assertEquals(5, count(alice, Items.STONE));
    }

    /**
     * First alice removes her own listing and the 4 logs return to her. Then bob lists 3 logs, and
     * alice, logged back in as operator, removes that listing by id: the logs go to bob while
     * alice stays at 4.
     */
    @Test
    void removingAListingGivesTheItemBack() {
        ServerPlayer alice = loginOp("alice");
        addCurrencies(EM);
        post(Items.OAK_LOG, 4, pe(EM, 2));
        assertEquals(0, count(alice, Items.OAK_LOG));

        openMyFirstListing();
        press("Withdraw");

        assertEquals(4, count(alice, Items.OAK_LOG));
        assertTrue(st().getListingsSnapshot().isEmpty());
        assertTrue(drawn().contains("Listing removed."), drawn().toString());

        // an operator removing another player's listing sends the item to its seller
        ServerPlayer bob = login("bob");
        // post now acts for bob, the player who logged in last.
        UUID id = post(Items.OAK_LOG, 3, pe(EM, 2));
        alice = loginOp("alice");
        // Sent from alice's client by id, without going through the screens.
        MarketBoardPlusClientNetworking.remove(id);
        host.tick();
        assertEquals(3, count(bob, Items.OAK_LOG));
        assertEquals(4, count(alice, Items.OAK_LOG));
    }

    /**
     * The prefilled form keeps emerald and gold in rows 1 and 2, so typing 7 and 3 replaces the
     * amounts without changing the currencies.
     */
    @Test
    void changePriceFormSetsTheNewAmounts() {
        loginOp("alice");
        addCurrencies(EM, GOLD);
        UUID id = post(Items.OAK_LOG, 4, pe(EM, 2), pe(GOLD, 1));

        openMyFirstListing();
        press("Price");
        assertEquals("Change Price (+)", title());
        type("Amt1", "7");
        type("Amt2", "3");
        press("Confirm");

        assertEquals(List.of(new PriceEntry(EM, 7), new PriceEntry(GOLD, 3)), priceOf(id));
        assertTrue(drawn().contains("Price updated."), drawn().toString());
    }

    /**
     * Both requests go straight through MarketBoardPlusClientNetworking with slot 0, where the
     * logs landed in the empty inventory. An unlisted currency or a repeated one rejects the whole
     * request: no listing appears and all 4 logs stay.
     */
    @Test
    void sellRefusesUnauthorizedAndDuplicateCurrencies() {
        ServerPlayer alice = loginOp("alice");
        addCurrencies(EM);
        give(alice, Items.OAK_LOG, 4);

        MarketBoardPlusClientNetworking.sell(0, 2, List.of(pe(EM, 1), pe("minecraft:stone", 1)));
        host.tick();
        assertEquals("Unauthorized currency: minecraft:stone", ClientMarketBoardPlusData.getLastStatus());
        assertTrue(st().getListingsSnapshot().isEmpty());
        assertEquals(4, count(alice, Items.OAK_LOG));

        MarketBoardPlusClientNetworking.sell(0, 2, List.of(pe(EM, 1), pe(EM, 2)));
        host.tick();
        assertEquals("Duplicate currency: " + EM, ClientMarketBoardPlusData.getLastStatus());
        assertTrue(st().getListingsSnapshot().isEmpty());
        assertEquals(4, count(alice, Items.OAK_LOG));
    }

    /**
     * In the first buy, bob holds 2 emerald and no gold against a 2 emerald + 1 gold price, so it
     * fails and nothing moves. In the second, 1 gold covers the price, but the emerald stack, the
     * gold stack and 34 stone stacks from i = 2..35 fill all 36 slots, so the logs have nowhere to
     * go. Either failure leaves the listing in place, bob's currency untouched and alice's
     * balances empty.
     */
    @Test
    void buyFailsWhenACurrencyIsShortOrTheInventoryIsFull() {
        ServerPlayer alice = loginOp("alice");
        addCurrencies(EM, GOLD);
        UUID id = post(Items.OAK_LOG, 4, pe(EM, 2), pe(GOLD, 1));

        ServerPlayer bob = login("bob");
        give(bob, Items.EMERALD, 2);
        MarketBoardPlusClientNetworking.buy(id);
        host.tick();
        assertEquals("Purchase failed: insufficient funds.", ClientMarketBoardPlusData.getLastStatus());
        assertEquals(2, count(bob, Items.EMERALD));
        assertEquals(0, count(bob, Items.OAK_LOG));
        assertTrue(st().findListing(id).isPresent());

        give(bob, Items.GOLD_INGOT, 1);
        for (int i = 2; i < 36; i++) give(bob, Items.STONE, 64);
        MarketBoardPlusClientNetworking.buy(id);
        host.tick();
        assertEquals("Purchase failed: inventory full.", ClientMarketBoardPlusData.getLastStatus());
        assertEquals(2, count(bob, Items.EMERALD));
        assertEquals(1, count(bob, Items.GOLD_INGOT));
        assertTrue(st().findListing(id).isPresent());
        assertTrue(st().getBalancesSnapshot(alice.getUUID()).isEmpty());
    }

    /**
     * A repeated add returns 0 with a chat notice and leaves a single emerald entry. After that,
     * emerald, 14 coin ids (2..15) added through the state and diamond added by command make 16.
     * Stone, as the 17th, returns 0 and is not stored.
     */
    @Test
    void currencyAddRefusesDuplicatesAndMoreThanSixteen() {
        ServerPlayer alice = loginOp("alice");
        addCurrencies(EM);
        assertEquals(0, run("marketboardplus currency add minecraft:emerald"));
        assertEquals("Already a Market Board + currency: " + EM, lastMessage(alice));
        assertEquals(List.of(EM), st().getAllowedCurrencyIds());

        // the stand-in knows fewer than 17 items: fill up to 15 with made-up ids, the 16th by command
        for (int i = 2; i <= 15; i++) assertTrue(st().addAllowedCurrencyId("minecraft:coin_" + i));
        addCurrencies("minecraft:diamond");
        assertEquals(16, st().getAllowedCurrencyIds().size());

        assertEquals(0, run("marketboardplus currency add minecraft:stone"));
        assertEquals("Currency limit reached (16).", lastMessage(alice));
        assertEquals(16, st().getAllowedCurrencyIds().size());
        assertFalse(st().getAllowedCurrencyIds().contains("minecraft:stone"));
    }

    /**
     * In the Sell form, rows 1 and 2 both stay on emerald with 5 and 7 and row 3 becomes gold 2,
     * and the stored price keeps emerald 5 and drops the second emerald row. In Change Price the
     * rows end as emerald 6, emerald 7, gold 3 and are stored as emerald 6, gold 3, so the
     * first-row rule also holds when repricing.
     */
    @Test
    void sellAndChangePriceFormsKeepTheFirstRowOfARepeatedCurrency() {
        loginOp("alice");
        addCurrencies(EM, GOLD);
        give(host.clientPlayer(), Items.OAK_LOG, 4);

        run("marketboardplus manage");
        press("Sell");
        // Pick grid rows start at y 82, and three 18 px rows end at 136, so the hotbar row at 142
        // sits 6 px lower.
        click(126, 143); // hotbar slot 0: row below the grid at (125,142)
        press("Continue");
        type("Amt1", "5");                 // emerald
        type("Amt2", "7");                 // emerald again
        press("Currency 3: Emerald");      // -> gold
        type("Amt3", "2");
        press("Confirm");
        // Index 0 is the only listing, since no other one was posted in this test.
        UUID id = st().getListingsSnapshot().get(0).id();
        assertEquals(List.of(new PriceEntry(EM, 5), new PriceEntry(GOLD, 2)), priceOf(id));

        openMyFirstListing();
        press("Price");                    // prefilled: emerald 5, gold 2, emerald 0
        type("Amt1", "6");
        press("Currency 2: Gold Ingot");   // -> emerald
        type("Amt2", "7");
        press("Currency 3: Emerald");      // -> gold
        type("Amt3", "3");
        press("Confirm");
        assertEquals(List.of(new PriceEntry(EM, 6), new PriceEntry(GOLD, 3)), priceOf(id));
    }
}
