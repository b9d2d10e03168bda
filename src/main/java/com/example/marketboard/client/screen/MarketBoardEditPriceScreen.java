/*
 * Client dialog for changing the price of one of the player's own listings, which it identifies by
 * UUID. The listing is looked up in ClientMarketBoardData.getMyListings() each time it is needed
 * rather than stored, so the display and Confirm follow the latest cached data and show "Listing
 * not found." once it is gone. Confirm turns the typed text into a price in 1..999999, sends a
 * reprice request and returns to MarketBoardMyListingsScreen; Back returns without sending.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarketBoardEditPriceScreen extends Screen implements IMarketBoardScreen {
    private static final int W = 240;
    private static final int H = 110;
    /**
     * Upper bound for the prefilled and the parsed price; the box accepts 9 characters, so larger
     * typed values are clamped.
     */
    private static final int MAX_PRICE = 999999;

    private final UUID listingId;
    private EditBox price;

    public MarketBoardEditPriceScreen(UUID listingId) {
        super(Component.literal("Change Price"));
        this.listingId = listingId;
    }

    @Override
    protected void init() {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        int currentPrice = 1;
        ClientMarketBoardData.MyListingEntry e = getEntry();
        // Prefills the box with the current price, clamped; it shows 1 when the listing is
        // missing.
        if (e != null) currentPrice = Math.max(1, Math.min(MAX_PRICE, e.price()));

        this.price = new EditBox(this.font, left + 10, top + 44, 90, 18, Component.literal("Price"));
        this.price.setValue(String.valueOf(currentPrice));
        this.price.setMaxLength(9);
        this.addRenderableWidget(this.price);

        this.addRenderableWidget(Button.builder(Component.literal("Confirm"), b -> {
            ClientMarketBoardData.MyListingEntry entry = getEntry();
            // If the listing has left the cache, a failure status is set and the dialog returns
            // without sending anything.
            if (entry == null) {
                ClientMarketBoardData.setLastStatus(false, "Listing not found.");
                if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardMyListingsScreen());
                return;
            }

            // Input with no digits keeps the listing's current price.
            int p = parseIntSafe(price.getValue(), entry.price());
            MarketBoardClientNetworking.reprice(entry.id(), p);

            // The screen changes right after the request is sent, without waiting for the server's
            // reply.
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardMyListingsScreen());
        }).pos(left + 10, top + H - 24).size(80, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Back"), b -> {
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardMyListingsScreen());
        }).pos(left + 100, top + H - 24).size(80, 18).build());

        this.setInitialFocus(price);
    }

    /**
     * Linear search by id; a null id or no match gives null.
     */
    private ClientMarketBoardData.MyListingEntry getEntry() {
        if (listingId == null) return null;
        for (ClientMarketBoardData.MyListingEntry e : ClientMarketBoardData.getMyListings()) {
            if (listingId.equals(e.id())) return e;
        }
        return null;
    }

    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float delta) {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        gg.fill(left, top, left + W, top + H, 0xB0101010);
        drawBorder(gg, left, top, W, H, 0xFF3A3A3A);

        gg.drawString(this.font, Component.literal("Change Price"), left + 10, top + 8, 0xFFFFFFFF, false);

        ClientMarketBoardData.MyListingEntry e = getEntry();
        if (e != null) {
            ItemStack st = e.stack();
            gg.drawString(this.font, Component.literal("Item: ").append(st.getHoverName()), left + 10, top + 22, 0xFFE0E0E0, false);
            gg.drawString(this.font, Component.literal("Current Price: " + e.price()), left + 110, top + 48, 0xFFFFE0A8, false);
            // draw stack icon (16x16) near the top-right corner
            int iconX = left + (W - 16) - 10;
            int iconY = top + 18;
            gg.renderItem(st, iconX, iconY);
        } else {
            gg.drawString(this.font, Component.literal("Listing not found."), left + 10, top + 22, 0xFFFFB8B8, false);
        }

        gg.drawString(this.font, Component.literal("New Price"), left + 10, top + 36, 0xFFCFCFCF, false);
        for (Renderable r : this.renderables) r.render(gg, mouseX, mouseY, delta);
    }

    @Override public boolean isPauseScreen() { return false; }

    /**
     * Removes every non-digit after trimming, so "1,250" becomes 1250 and "-5" becomes 5, then
     * clamps the result to 1..MAX_PRICE.
     */
    private static int parseIntSafe(String s, int def) {
        try {
            if (s == null) return def;
            String t = s.trim();
            if (t.isEmpty()) return def;
            t = t.replaceAll("[^0-9]", "");
            if (t.isEmpty()) return def;
            int v = Integer.parseInt(t);
            if (v < 1) v = 1;
            if (v > MAX_PRICE) v = MAX_PRICE;
            return v;
        } catch (Throwable t) {
            // A digit string too large for int, such as "9999999999", throws here, and the
            // fallback value is clamped into range.
            return Math.max(1, Math.min(MAX_PRICE, def));
        }
    }

    /**
     * Draws a 1-pixel frame inside the rectangle edges with four fills: top, bottom, left and
     * right.
     */
    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.fill(x, y, x + w, y + 1, color);
        gg.fill(x, y + h - 1, x + w, y + h, color);
        gg.fill(x, y, x + 1, y + h, color);
        gg.fill(x + w - 1, y, x + w, y + h, color);
    }
}
