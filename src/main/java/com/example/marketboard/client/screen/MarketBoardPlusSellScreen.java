/*
 * Lets the player price one inventory slot's item in up to three currencies and send a sell
 * request. init builds a quantity box and three currency/amount rows. Each currency button cycles
 * an index into the allowed-currency list from ClientMarketBoardPlusData, and
 * updateCurrencyButtons relabels the buttons from that list; onDataChanged relabels them too.
 * Confirm clamps the quantity, builds the price with buildPrice, then either records an "Invalid
 * price." status or calls MarketBoardPlusClientNetworking.sell, and in both cases opens
 * MarketBoardPlusManageScreen.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class MarketBoardPlusSellScreen extends Screen implements IMarketBoardScreen {

    /**
     * Panel size in pixels; init and render both centre on these values, so the widgets and the
     * drawn panel line up.
     */
    private static final int W = 340;
    private static final int H = 170;

    /**
     * Upper clamp for each currency amount in buildPrice, so an entry of 50000 is sent as 9999
     * rather than rejected.
     */
    private static final int MAX_AMT = 9999;

    /**
     * Inventory slot whose stack is shown and sent with the sell request; getSelectedStack rejects
     * values outside 0 to Inventory.INVENTORY_SIZE - 1.
     */
    private final int slot;

    private EditBox qty;

    private Button currencyButton1;
    private Button currencyButton2;
    private Button currencyButton3;

    private EditBox amountBox1;
    private EditBox amountBox2;
    private EditBox amountBox3;

    /**
     * Indices into the allowed-currency list, wrapped by nextIdx and reset to 0 by
     * updateCurrencyButtons when they are past the end of the list.
     */
    private int currencyIndex1 = 0;
    private int currencyIndex2 = 0;
    private int currencyIndex3 = 0;

    public MarketBoardPlusSellScreen(int slot) {
        super(Component.literal("Sell (+)"));
        this.slot = slot;
    }

    @Override
    public void onDataChanged() {
        updateCurrencyButtons();
    }

    @Override
    protected void init() {
        // Same centring as render, so widget positions are relative to the panel drawn there.
        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;

        this.qty = new EditBox(this.font, left + 10, top + 44, 60, 18, Component.literal("Qty"));
        this.qty.setValue("1");
        this.addRenderableWidget(this.qty);

        // Currency rows begin under the price label drawn at top + 64 and sit 22 px apart.
        int yBase = top + 72;

        this.currencyButton1 = this.addRenderableWidget(Button.builder(Component.literal("Currency 1"), btn -> {
            this.currencyIndex1 = nextIdx(this.currencyIndex1);
            updateCurrencyButtons();
        }).pos(left + 10, yBase).size(160, 18).build());

        this.amountBox1 = new EditBox(this.font, left + 180, yBase, 60, 18, Component.literal("Amt1"));
        // Only the first amount defaults to non-zero, so with untouched inputs the price has a
        // single part; zero amounts are dropped by addPricePart.
        this.amountBox1.setValue("1");
        this.addRenderableWidget(this.amountBox1);

        this.currencyButton2 = this.addRenderableWidget(Button.builder(Component.literal("Currency 2"), btn -> {
            this.currencyIndex2 = nextIdx(this.currencyIndex2);
            updateCurrencyButtons();
        }).pos(left + 10, yBase + 22).size(160, 18).build());

        this.amountBox2 = new EditBox(this.font, left + 180, yBase + 22, 60, 18, Component.literal("Amt2"));
        this.amountBox2.setValue("0");
        this.addRenderableWidget(this.amountBox2);

        this.currencyButton3 = this.addRenderableWidget(Button.builder(Component.literal("Currency 3"), btn -> {
            this.currencyIndex3 = nextIdx(this.currencyIndex3);
            updateCurrencyButtons();
        }).pos(left + 10, yBase + 44).size(160, 18).build());

        this.amountBox3 = new EditBox(this.font, left + 180, yBase + 44, 60, 18, Component.literal("Amt3"));
        this.amountBox3.setValue("0");
        this.addRenderableWidget(this.amountBox3);

        this.addRenderableWidget(Button.builder(Component.literal("Confirm"), btn -> {
            // Unparsable text becomes 1 and numbers are clamped to 1..64, so "200" becomes 64; the
            // clamp does not use the stack count.
            int q = parseIntSafe(this.qty.getValue(), 1, 1, 64);
            List<ClientMarketBoardPlusData.PriceEntry> price = buildPrice();
            // An empty price means either no allowed currencies or all amounts zero or less. It is
            // not sent, but the screen still returns to the manage screen.
            if (price.isEmpty()) {
                ClientMarketBoardPlusData.setLastStatus(false, "Invalid price.");
                if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPlusManageScreen());
                return;
            }
            MarketBoardPlusClientNetworking.sell(this.slot, q, price);
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPlusManageScreen());
        }).pos(left + 250, top + H - 22).size(80, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Back"), btn -> {
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPlusPickItemScreen());
        }).pos(left + 160, top + H - 22).size(80, 18).build());

        // The labels filled by the next call come from data already held on the client; the
        // buttons exist by now, so their null checks pass.
        MarketBoardPlusClientNetworking.requestConfig();
        updateCurrencyButtons();

        this.setInitialFocus(this.qty);
    }

    /**
     * Steps to the next currency and wraps, e.g. with 3 allowed currencies index 2 becomes 0; an
     * empty list yields 0.
     */
    private int nextIdx(int cur) {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        if (allowed.isEmpty()) return 0;
        return (cur + 1) % allowed.size();
    }

    /**
     * The null checks cover a call that arrives before init has created the buttons.
     */
    private void updateCurrencyButtons() {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        if (allowed.isEmpty()) {
            if (this.currencyButton1 != null) this.currencyButton1.setMessage(Component.literal("Currency 1: -"));
            if (this.currencyButton2 != null) this.currencyButton2.setMessage(Component.literal("Currency 2: -"));
            if (this.currencyButton3 != null) this.currencyButton3.setMessage(Component.literal("Currency 3: -"));
            return;
        }

        // Keeps each index inside the list before allowed.get, e.g. index 4 with 3 currencies
        // becomes 0.
        if (this.currencyIndex1 >= allowed.size()) this.currencyIndex1 = 0;
        if (this.currencyIndex2 >= allowed.size()) this.currencyIndex2 = 0;
        if (this.currencyIndex3 >= allowed.size()) this.currencyIndex3 = 0;

        if (this.currencyButton1 != null) this.currencyButton1.setMessage(Component.literal("Currency 1: " + ClientMarketBoardPlusData.getCurrencyDisplayName(allowed.get(this.currencyIndex1))));
        if (this.currencyButton2 != null) this.currencyButton2.setMessage(Component.literal("Currency 2: " + ClientMarketBoardPlusData.getCurrencyDisplayName(allowed.get(this.currencyIndex2))));
        if (this.currencyButton3 != null) this.currencyButton3.setMessage(Component.literal("Currency 3: " + ClientMarketBoardPlusData.getCurrencyDisplayName(allowed.get(this.currencyIndex3))));
    }

    /**
     * Rows are merged by currency id in row order, and the first amount for an id wins. For
     * example, rows (gold 5), (gold 7), (silver 2) give [gold 5, silver 2]; the second gold amount
     * is ignored, not added.
     */
    private List<ClientMarketBoardPlusData.PriceEntry> buildPrice() {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        if (allowed.isEmpty()) return List.of();

        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();

        addPricePart(map, allowed.get(this.currencyIndex1), parseIntSafe(this.amountBox1.getValue(), 0, 0, MAX_AMT));
        addPricePart(map, allowed.get(this.currencyIndex2), parseIntSafe(this.amountBox2.getValue(), 0, 0, MAX_AMT));
        addPricePart(map, allowed.get(this.currencyIndex3), parseIntSafe(this.amountBox3.getValue(), 0, 0, MAX_AMT));

        List<ClientMarketBoardPlusData.PriceEntry> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            // Three rows give at most three distinct ids, so this cap and the positive check below
            // repeat limits that addPricePart and the row count already set.
            if (out.size() >= 3) break;
            if (e.getValue() <= 0) continue;
            out.add(new ClientMarketBoardPlusData.PriceEntry(e.getKey(), e.getValue()));
        }
        return out;
    }

    /**
     * Skips blank ids and non-positive amounts; putIfAbsent keeps the earlier amount when a
     * currency repeats.
     */
    private static void addPricePart(LinkedHashMap<String, Integer> map, String id, int amt) {
        if (id == null || id.isBlank() || amt <= 0) return;
        map.putIfAbsent(id, amt);
    }

    // The panel background is drawn in render instead.
    @Override
    public void renderBackground(GuiGraphics gg, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float delta) {
        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;

        // Translucent dark fill with a 1-px grey border.
        gg.fill(left, top, left + W, top + H, 0xB0101010);
        drawBorder(gg, left, top, W, H, 0xFF3A3A3A);

        ItemStack stack = getSelectedStack();
        // An empty stack here comes from getSelectedStack's guards or from an empty slot.
        Component line1 = stack.isEmpty() ? Component.literal("Item not found") : Component.literal("Item: ").append(stack.getHoverName());
        gg.drawString(this.font, line1, left + 10, top + 10, 0xFFFFFFFF, false);

        if (!stack.isEmpty()) {
            int iconX = left + W - 26;
            int iconY = top + 6;
            gg.renderItem(stack, iconX, iconY);

            gg.drawString(this.font, Component.literal("Max: " + stack.getCount()), left + 10, top + 26, 0xFFCFCFCF, false);

            // The tooltip shows only while the mouse is inside the 16x16 item icon.
            if (mouseX >= iconX && mouseX < iconX + 16 && mouseY >= iconY && mouseY < iconY + 16) {
                gg.setTooltipForNextFrame(this.font, stack, mouseX, mouseY);
            }
        }

        gg.drawString(this.font, Component.literal("Quantity"), left + 10, top + 36, 0xFFCFCFCF, false);
        gg.drawString(this.font, Component.literal("Price (1 to 3 currencies)"), left + 10, top + 64, 0xFFCFCFCF, false);

        // Widgets are drawn after the panel so they appear on top of it.
        super.render(gg, mouseX, mouseY, delta);
    }

    /**
     * Returns ItemStack.EMPTY when there is no client player or the slot is out of range, so
     * render shows "Item not found" instead of reading an invalid slot.
     */
    private ItemStack getSelectedStack() {
        if (this.minecraft == null || this.minecraft.player == null) return ItemStack.EMPTY;
        if (this.slot < 0 || this.slot >= Inventory.INVENTORY_SIZE) return ItemStack.EMPTY;
        return this.minecraft.player.getInventory().getItem(this.slot);
    }

    /**
     * Trims and parses the text; any failure returns def unclamped, and parsed values are clamped.
     * For example, "-5" with min 0 gives 0, and "abc" gives def.
     */
    private static int parseIntSafe(String s, int def, int min, int max) {
        try {
            int v = Integer.parseInt(s.trim());
            if (v < min) v = min;
            if (v > max) v = max;
            return v;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Four 1-px fills: top, bottom, left and right edges.
     */
    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.fill(x, y, x + w, y + 1, color);
        gg.fill(x, y + h - 1, x + w, y + h, color);
        gg.fill(x, y, x + 1, y + h, color);
        gg.fill(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
