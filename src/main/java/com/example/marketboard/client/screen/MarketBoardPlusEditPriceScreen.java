/*
 * Lets the player set a new price of up to three currencies on one of their own listings, which is
 * found by id in the cached my-listings each time it is needed. Each row pairs a button that
 * cycles through the allowed currencies with an amount box. prefill copies the listing's current
 * price into these rows, and onDataChanged repeats that and relabels the buttons. Confirm turns
 * the rows into a price list and sends reprice only if it is non-empty; otherwise it records a
 * failure status. The Confirm and Back buttons both go to MarketBoardPlusMyListingsScreen. The
 * currency indices point into getAllowedCurrencies, so updateCurrencyButtons resets any that fall
 * out of range.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarketBoardPlusEditPriceScreen extends Screen implements IMarketBoardScreen {
    private static final int W = 340;
    private static final int H = 150;
    /**
     * Upper limit that parseIntSafe applies to each typed amount.
     */
    private static final int MAX_AMT = 9999;

    /**
     * Only the id is held; getEntry looks the listing up in the cache on every use, so it reflects
     * the latest data and may be missing.
     */
    private final UUID listingId;

    private Button currencyButton1;
    private Button currencyButton2;
    private Button currencyButton3;

    private EditBox amountBox1;
    private EditBox amountBox2;
    private EditBox amountBox3;

    /**
     * Positions in getAllowedCurrencies, not currency ids; each stays 0 until prefill or a button
     * click changes it.
     */
    private int currencyIndex1 = 0;
    private int currencyIndex2 = 0;
    private int currencyIndex3 = 0;

    public MarketBoardPlusEditPriceScreen(UUID listingId) {
        super(Component.literal("Change Price (+)"));
        this.listingId = listingId;
    }

    @Override
    public void onDataChanged() {
        // Refills from the new data before relabelling, which replaces any amounts the player has
        // typed.
        prefill();
        updateCurrencyButtons();
    }

    @Override
    protected void init() {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        // The three rows sit at yBase, yBase + 22 and yBase + 44.
        int yBase = top + 52;

        this.currencyButton1 = this.addRenderableWidget(Button.builder(Component.literal("Currency 1"), (btn) -> {
            currencyIndex1 = nextIdx(currencyIndex1);
            updateCurrencyButtons();
        }).pos(left + 10, yBase).size(160, 18).build());

        this.amountBox1 = new EditBox(this.font, left + 180, yBase, 60, 18, Component.literal("Amt1"));
        // The defaults of 1, 0 and 0 stay when prefill has no listing or currency list to copy
        // from.
        this.amountBox1.setValue("1");
        this.addRenderableWidget(this.amountBox1);

        this.currencyButton2 = this.addRenderableWidget(Button.builder(Component.literal("Currency 2"), (btn) -> {
            currencyIndex2 = nextIdx(currencyIndex2);
            updateCurrencyButtons();
        }).pos(left + 10, yBase + 22).size(160, 18).build());

        this.amountBox2 = new EditBox(this.font, left + 180, yBase + 22, 60, 18, Component.literal("Amt2"));
        this.amountBox2.setValue("0");
        this.addRenderableWidget(this.amountBox2);

        this.currencyButton3 = this.addRenderableWidget(Button.builder(Component.literal("Currency 3"), (btn) -> {
            currencyIndex3 = nextIdx(currencyIndex3);
            updateCurrencyButtons();
        }).pos(left + 10, yBase + 44).size(160, 18).build());

        this.amountBox3 = new EditBox(this.font, left + 180, yBase + 44, 60, 18, Component.literal("Amt3"));
        this.amountBox3.setValue("0");
        this.addRenderableWidget(this.amountBox3);

        // Must run after the three boxes exist, since prefill writes into them.
        prefill();

        this.addRenderableWidget(Button.builder(Component.literal("Confirm"), (btn) -> {
            ClientMarketBoardPlusData.MyListingEntry e = getEntry();
            // A missing listing or an empty price sets a failure status and leaves without sending
            // anything.
            if (e == null) {
                ClientMarketBoardPlusData.setLastStatus(false, "Listing not found.");
                if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPlusMyListingsScreen());
                return;
            }
            List<ClientMarketBoardPlusData.PriceEntry> price = buildPrice();
            if (price.isEmpty()) {
                ClientMarketBoardPlusData.setLastStatus(false, "Invalid price.");
                if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPlusMyListingsScreen());
                return;
            }

            MarketBoardPlusClientNetworking.reprice(e.id(), price);
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPlusMyListingsScreen());
        }).pos(left + W - 90, top + H - 22).size(80, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Back"), (btn) -> {
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPlusMyListingsScreen());
        }).pos(left + W - 180, top + H - 22).size(80, 18).build());

        // While the allowed list is empty the buttons read "-", and onDataChanged relabels them
        // later.
        MarketBoardPlusClientNetworking.requestConfig();
        updateCurrencyButtons();
    }

    /**
     * Linear search by id; returns null when the id is null or the listing is not in the cache.
     */
    private ClientMarketBoardPlusData.MyListingEntry getEntry() {
        if (listingId == null) return null;
        for (ClientMarketBoardPlusData.MyListingEntry e : ClientMarketBoardPlusData.getMyListings()) {
            if (listingId.equals(e.id())) return e;
        }
        return null;
    }

    /**
     * Copies up to three price parts into the rows; a currency missing from the allowed list gives
     * indexOf -1, which becomes index 0, and negative amounts show as 0.
     */
    private void prefill() {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        ClientMarketBoardPlusData.MyListingEntry e = getEntry();
        if (allowed.isEmpty() || e == null) return;

        List<ClientMarketBoardPlusData.PriceEntry> p = e.price();
        if (p == null) return;

        if (p.size() > 0) {
            currencyIndex1 = Math.max(0, allowed.indexOf(p.get(0).currencyId()));
            amountBox1.setValue(String.valueOf(Math.max(0, p.get(0).amount())));
        }
        if (p.size() > 1) {
            currencyIndex2 = Math.max(0, allowed.indexOf(p.get(1).currencyId()));
            amountBox2.setValue(String.valueOf(Math.max(0, p.get(1).amount())));
        }
        if (p.size() > 2) {
            currencyIndex3 = Math.max(0, allowed.indexOf(p.get(2).currencyId()));
            amountBox3.setValue(String.valueOf(Math.max(0, p.get(2).amount())));
        }
    }

    /**
     * Wraps round, e.g. with three currencies index 2 goes to 0; an empty list gives 0.
     */
    private int nextIdx(int cur) {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        if (allowed.isEmpty()) return 0;
        return (cur + 1) % allowed.size();
    }

    private void updateCurrencyButtons() {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        if (allowed.isEmpty()) {
            if (currencyButton1 != null) currencyButton1.setMessage(Component.literal("Currency 1: -"));
            if (currencyButton2 != null) currencyButton2.setMessage(Component.literal("Currency 2: -"));
            if (currencyButton3 != null) currencyButton3.setMessage(Component.literal("Currency 3: -"));
            return;
        }

        // Indices left over from a longer list are reset before get() uses them.
        if (currencyIndex1 >= allowed.size()) currencyIndex1 = 0;
        if (currencyIndex2 >= allowed.size()) currencyIndex2 = 0;
        if (currencyIndex3 >= allowed.size()) currencyIndex3 = 0;

        if (currencyButton1 != null) {
            currencyButton1.setMessage(Component.literal("Currency 1: " + ClientMarketBoardPlusData.getCurrencyDisplayName(allowed.get(currencyIndex1))));
        }
        if (currencyButton2 != null) {
            currencyButton2.setMessage(Component.literal("Currency 2: " + ClientMarketBoardPlusData.getCurrencyDisplayName(allowed.get(currencyIndex2))));
        }
        if (currencyButton3 != null) {
            currencyButton3.setMessage(Component.literal("Currency 3: " + ClientMarketBoardPlusData.getCurrencyDisplayName(allowed.get(currencyIndex3))));
        }
    }

    /**
     * Merges the rows in order; a repeated currency keeps the first row's amount, and zero amounts
     * are dropped, e.g. (A, 5), (A, 3), (B, 0) gives [A x5]; an empty result means the price is
     * invalid.
     */
    private List<ClientMarketBoardPlusData.PriceEntry> buildPrice() {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        if (allowed.isEmpty()) return List.of();

        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();

        addPricePart(map, allowed.get(currencyIndex1), parseIntSafe(amountBox1.getValue(), 0));
        addPricePart(map, allowed.get(currencyIndex2), parseIntSafe(amountBox2.getValue(), 0));
        addPricePart(map, allowed.get(currencyIndex3), parseIntSafe(amountBox3.getValue(), 0));

        List<ClientMarketBoardPlusData.PriceEntry> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            if (out.size() >= 3) break;
            if (e.getValue() <= 0) continue;
            out.add(new ClientMarketBoardPlusData.PriceEntry(e.getKey(), e.getValue()));
        }

        return out;
    }

    private static void addPricePart(LinkedHashMap<String, Integer> map, String id, int amt) {
        // Blank ids and non-positive amounts add nothing; putIfAbsent makes the earliest row win.
        if (id == null || id.isBlank() || amt <= 0) return;
        map.putIfAbsent(id, amt);
    }

    /**
     * Trims and clamps to 0..9999, e.g. "12000" gives 9999 and "-4" gives 0, while text that is
     * not a number returns def.
     */
    private static int parseIntSafe(String s, int def) {
        try {
            int v = Integer.parseInt(s.trim());
            if (v < 0) v = 0;
            if (v > MAX_AMT) v = MAX_AMT;
            return v;
        } catch (Exception ignored) {
            return def;
        }
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        guiGraphics.fill(left, top, left + W, top + H, 0xB0101010);
        drawBorder(guiGraphics, left, top, W, H, 0xFF3A3A3A);

        guiGraphics.drawString(this.font, Component.literal("Change Price (+)"), left + 10, top + 8, 0xFFFFFFFF, false);

        ClientMarketBoardPlusData.MyListingEntry e = getEntry();
        if (e != null) {
            ItemStack stack = e.stack();
            // The full hover name is shown here, unlike the shortened names in the browse list.
            guiGraphics.drawString(this.font, Component.literal("Item: ").append(stack.getHoverName()), left + 10, top + 22, 0xFFE0E0E0, false);

            int iconX = left + W - 26;
            int iconY = top + 18;
            guiGraphics.renderItem(stack, iconX, iconY);
            // Shows the item tooltip while the cursor is over the 16x16 icon, using half-open
            // bounds.
            if (mouseX >= iconX && mouseX < iconX + 16 && mouseY >= iconY && mouseY < iconY + 16) {
                guiGraphics.setTooltipForNextFrame(this.font, stack, mouseX, mouseY);
            }
        } else {
            guiGraphics.drawString(this.font, Component.literal("Listing not found."), left + 10, top + 22, 0xFFFFB8B8, false);
        }

        guiGraphics.drawString(this.font, Component.literal("New Price"), left + 10, top + 40, 0xFFCFCFCF, false);
        super.render(guiGraphics, mouseX, mouseY, delta);
    }

    /**
     * Draws four 1 px lines just inside the rectangle.
     */
    private static void drawBorder(GuiGraphics guiGraphics, int x, int y, int w, int h, int color) {
        guiGraphics.fill(x, y, x + w, y + 1, color);
        guiGraphics.fill(x, y + h - 1, x + w, y + h, color);
        guiGraphics.fill(x, y, x + 1, y + h, color);
        guiGraphics.fill(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
