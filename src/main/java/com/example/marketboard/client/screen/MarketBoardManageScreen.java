/*
 * Client menu that opens the sell, my-listings and browse screens and lets the player withdraw
 * from their market balance. init requests the balance, the player's own listings and the config.
 * render reads ClientMarketBoardData every frame, so the balance, currency name, withdraw button
 * label and last status message update as replies arrive. A withdrawal sends only the amount, and
 * the box's responder keeps that amount at or below the cached balance.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MarketBoardManageScreen extends Screen implements IMarketBoardScreen {
    private static final int W = 240;
    private static final int H = 160;

    private EditBox withdrawAmount;
    private Button withdrawButton;

    public MarketBoardManageScreen() {
        super(Component.literal("Manage"));
    }

    @Override
    protected void init() {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        this.addRenderableWidget(Button.builder(Component.literal("Sell"), b -> {
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPickItemScreen());
        }).pos(left + 10, top + 26).size(85, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("My Listings"), b -> {
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardMyListingsScreen());
        }).pos(left + 60, top + 46).size(120, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Back"), b -> {
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardBrowseScreen());
        }).pos(left + W - 80, top + 26).size(70, 18).build());

        // Withdraw UI (dynamic currency label)
        this.withdrawAmount = new EditBox(this.font, left + 10, top + 102, 80, 18, Component.literal("Withdraw"));
        // The value is set before the responder is attached, so this initial value is not checked
        // against the balance.
        this.withdrawAmount.setValue("0");
        // Eighteen digits always fit in a long, so parsing the box text cannot overflow.
        this.withdrawAmount.setMaxLength(18);
        this.withdrawAmount.setResponder(s -> {
            // clamp to balance
            long v = parseLongSafe(s, 0);
            // Any amount above the cached balance is replaced by the balance, so typing 100 with a
            // balance of 40 leaves "40". The nested setValue fires this responder again, but the
            // new value no longer exceeds the balance, so it stops there.
            long bal = ClientMarketBoardData.getBalance();
            if (v < 0) v = 0;
            if (v > bal) this.withdrawAmount.setValue(Long.toString(bal));
        });
        this.addRenderableWidget(this.withdrawAmount);

        this.withdrawButton = this.addRenderableWidget(Button.builder(Component.literal("Withdraw"), b -> {
            long v = parseLongSafe(this.withdrawAmount.getValue(), 0);
            // An empty box, a box with no digits, or zero sends nothing.
            if (v <= 0) return;
            MarketBoardClientNetworking.withdraw(v);
        }).pos(left + 100, top + 102).size(70, 18).build());

        // fetch data
        MarketBoardClientNetworking.requestBalance();
        MarketBoardClientNetworking.requestMyListings();
        MarketBoardClientNetworking.requestConfig();

        this.setInitialFocus(this.withdrawAmount);
    }

    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float delta) {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        // panel
        gg.fill(left, top, left + W, top + H, 0xB0101010);
        drawBorder(gg, left, top, W, H, 0xFF3A3A3A);

        gg.drawString(this.font, this.title, left + 10, top + 8, 0xFFFFFFFF, false);

        String currencyName = ClientMarketBoardData.getCurrencyDisplayName();
        // The label is refreshed every frame because the currency name may arrive after init.
        if (withdrawButton != null) {
            withdrawButton.setMessage(Component.literal("Withdraw " + currencyName));
        }

        gg.drawString(this.font, Component.literal(currencyName + ": " + ClientMarketBoardData.getBalance()), left + 10, top + 68, 0xFFCFCFCF, false);

        // last status message
        String status = ClientMarketBoardData.getLastStatus();
        if (status != null && !status.isEmpty()) {
            // Green for a successful last action, red otherwise.
            int statusColor = ClientMarketBoardData.getLastOk() ? 0xFF00FF00 : 0xFFFF5555;
            int maxPx = W - 20;
            // The text is cut to the panel's inner width.
            String trimmed = this.font.plainSubstrByWidth(status, maxPx);
            if (!trimmed.equals(status)) {
                // If the text was cut, one more character is dropped to leave room for the
                // ellipsis.
                if (trimmed.length() > 0) trimmed = trimmed.substring(0, Math.max(0, trimmed.length() - 1));
                trimmed += "…";
            }
            gg.drawString(this.font, Component.literal(trimmed), left + 10, top + H - 20, statusColor, false);
        }

        gg.drawString(this.font, Component.literal("Withdraw " + currencyName), left + 10, top + 90, 0xFFCFCFCF, false);

        for (Renderable r : this.renderables) r.render(gg, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    // Helpers
    private static long parseLongSafe(String s, long def) {
        // Keeps only the digits, so the result is never negative and "1 000" gives 1000; text with
        // no digits, or an exception, returns def.
        try {
            if (s == null) return def;
            String t = s.trim();
            if (t.isEmpty()) return def;
            // strip non digits
            t = t.replaceAll("[^0-9]", "");
            if (t.isEmpty()) return def;
            return Long.parseLong(t);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Draws a 1-pixel frame along the inside of the rectangle.
     */
    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.fill(x, y, x + w, y + 1, color);
        gg.fill(x, y + h - 1, x + w, y + h, color);
        gg.fill(x, y, x + 1, y + h, color);
        gg.fill(x + w - 1, y, x + w, y + h, color);
    }
}
