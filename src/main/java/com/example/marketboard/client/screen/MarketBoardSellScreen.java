/*
 * Posts a single-price listing for one inventory slot. init reads that slot's stack and builds
 * quantity and price boxes. Post Listing parses and clamps both values, calls
 * MarketBoardClientNetworking.sell, then opens MarketBoardManageScreen; Back opens the pick screen
 * instead. render draws the panel, the item and the labels, then the widgets.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.MarketBoardClientNetworking;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarketBoardSellScreen extends Screen implements IMarketBoardScreen {

    private static final int W = 240;
    private static final int H = 160;

    /**
     * Upper clamp for the listing price; it is also shown in the price label.
     */
    private static final int MAX_PRICE = 999999;

    private final int slot;
    /**
     * Read once in init and used by render; it stays EMPTY when there is no client player.
     */
    private ItemStack stack = ItemStack.EMPTY;

    private EditBox qty;
    private EditBox price;

    public MarketBoardSellScreen(int slot) {
        super(Component.literal("Sell"));
        this.slot = slot;
    }

    @Override
    protected void init() {
        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;

        if (this.minecraft != null && this.minecraft.player != null) {
            this.stack = this.minecraft.player.getInventory().getItem(this.slot);
        }

        // Stack count, or 1 for an empty slot. The confirm lambda captures it, so the quantity
        // clamp uses the count as it was when init ran.
        int maxQty = Math.max(1, stack.isEmpty() ? 1 : stack.getCount());

        this.qty = new EditBox(this.font, left + 10, top + 80, 70, 18, Component.literal("Qty"));
        // maxQty is at least 1, so the box always starts at "1".
        this.qty.setValue(String.valueOf(Math.min(1, maxQty)));
        // Six and nine characters keep digit-only input below the int limit, so parseIntSafe
        // cannot overflow on text typed here.
        this.qty.setMaxLength(6);
        this.addRenderableWidget(this.qty);

        this.price = new EditBox(this.font, left + 100, top + 80, 120, 18, Component.literal("Price"));
        this.price.setValue("1");
        this.price.setMaxLength(9);
        this.addRenderableWidget(this.price);

        this.addRenderableWidget(Button.builder(Component.literal("Post Listing"), btn -> {
            // Quantity is clamped to the stack size, e.g. "40" on a stack of 16 sends 16; price is
            // clamped to 1..999999.
            int q = clamp(parseIntSafe(this.qty.getValue(), 1), 1, maxQty);
            int p = clamp(parseIntSafe(this.price.getValue(), 1), 1, MAX_PRICE);
            MarketBoardClientNetworking.sell(this.slot, q, p);
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardManageScreen());
        }).pos(left + 10, top + H - 24).size(110, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Back"), btn -> {
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPickItemScreen());
        }).pos(left + W - 80, top + H - 24).size(70, 18).build());

        this.setInitialFocus(this.qty);
    }

    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float delta) {
        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;

        gg.fill(left, top, left + W, top + H, 0xB0101010);
        drawBorder(gg, left, top, W, H, 0xFF3A3A3A);

        gg.drawString(this.font, Component.literal("Sell"), left + 10, top + 10, 0xFFFFFFFF, false);

        if (!stack.isEmpty()) {
            gg.renderItem(stack, left + 10, top + 32);
            gg.drawString(this.font, stack.getHoverName(), left + 30, top + 36, 0xFFFFFFFF, false);
        } else {
            gg.drawString(this.font, Component.literal("Empty slot"), left + 10, top + 36, 0xFFFF5555, false);
        }

        gg.drawString(this.font, Component.literal("Quantity"), left + 10, top + 68, 0xFFCFCFCF, false);
        gg.drawString(this.font, Component.literal("Price (max. " + MAX_PRICE + ")"), left + 100, top + 68, 0xFFCFCFCF, false);

        // Draws the widgets directly rather than through super.render.
        for (Renderable r : this.renderables) {
            r.render(gg, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Strips every non-digit before parsing, so "1,500" gives 1500, "-3" gives 3 and "a1b2" gives
     * 12; text with no digits gives def.
     */
    private static int parseIntSafe(String s, int def) {
        try {
            if (s == null) return def;
            String t = s.trim();
            if (t.isEmpty()) return def;
            t = t.replaceAll("[^0-9]", "");
            if (t.isEmpty()) return def;
            return Integer.parseInt(t);
        } catch (Throwable t) {
            return def;
        }
    }

    /**
     * Bounds v to min..max, e.g. clamp(0, 1, 16) is 1.
     */
    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.fill(x, y, x + w, y + 1, color);
        gg.fill(x, y + h - 1, x + w, y + h, color);
        gg.fill(x, y, x + 1, y + h, color);
        gg.fill(x + w - 1, y, x + w, y + h, color);
    }
}
