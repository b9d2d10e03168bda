/*
 * Lists the player's own listings in a seven-row window that scrolls with the mouse wheel.
 * Clicking a row selects it. Withdraw sends a remove request for the selected listing's id, Price
 * opens the price editor for that id, and Back returns to the manage screen. Both scroll and
 * selected are indices into the list held by ClientMarketBoardPlusData and are re-read every
 * frame. onDataChanged therefore clamps them when the list changes. Each row shows the item, its
 * name and count trimmed to fit, and up to three price parts drawn from the right edge.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Remove Listing (+): a scroll list of your own listings with Withdraw / change price / back.
 */
public class MarketBoardPlusMyListingsScreen extends Screen implements IMarketBoardScreen {

    private static final int W = 320;
    private static final int H = 190;

    /**
     * Seven rows of 16px make the list box 112px tall.
     */
    private static final int VISIBLE_ROWS = 7;
    /**
     * Index of the first listing shown, kept between 0 and max(0, size - 7).
     */
    private int scroll = 0;
    /**
     * Absolute list index of the selected listing, or -1 for none; it is not adjusted by
     * scrolling.
     */
    private int selected = -1;

    public MarketBoardPlusMyListingsScreen() {
        super(Component.literal("My Listings (+)"));
    }

    @Override
    protected void init() {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        this.addRenderableWidget(Button.builder(Component.literal("Withdraw"), btn -> {
            UUID id = getSelectedId();
            if (id != null) {
                MarketBoardPlusClientNetworking.remove(id);
                // the refreshed list is one shorter, so the index would point at the next listing
                this.selected = -1;
            } else ClientMarketBoardPlusData.setLastStatus(false, "Select a listing.");
        }).pos(left + 10, top + H - 22).size(60, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Price"), btn -> {
            var entry = getSelectedEntry();
            if (entry == null) {
                ClientMarketBoardPlusData.setLastStatus(false, "Select a listing.");
                return;
            }
            // The editor receives the listing's id rather than its index, so it does not depend on
            // the list keeping its order.
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPlusEditPriceScreen(entry.id()));
        }).pos(left + 80, top + H - 22).size(50, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Back"), btn -> {
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPlusManageScreen());
        }).pos(left + 140, top + H - 22).size(70, 18).build());

        // Requests are sent on each init, so the list and price currencies are refreshed whenever
        // this screen is opened.
        MarketBoardPlusClientNetworking.requestMyListings();
        MarketBoardPlusClientNetworking.requestConfig();
    }

    /**
     * Returns null for no selection or for an index the current list no longer reaches.
     */
    private ClientMarketBoardPlusData.MyListingEntry getSelectedEntry() {
        var list = ClientMarketBoardPlusData.getMyListings();
        if (this.selected < 0 || this.selected >= list.size()) return null;
        return list.get(this.selected);
    }

    private UUID getSelectedId() {
        var entry = getSelectedEntry();
        return entry == null ? null : entry.id();
    }

    @Override
    public void onDataChanged() {
        // Example: with 10 listings scrolled to 3 (the maximum), shrinking to 8 listings gives max
        // 1, so scroll drops to 1.
        int max = Math.max(0, ClientMarketBoardPlusData.getMyListings().size() - VISIBLE_ROWS);
        if (this.scroll > max) this.scroll = max;
        // An index past the end is cleared; an index still in range stays and now refers to
        // whatever listing holds that position.
        if (this.selected >= ClientMarketBoardPlusData.getMyListings().size()) this.selected = -1;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each wheel step moves one row within 0..max, and the event is always reported as
        // handled.
        int max = Math.max(0, ClientMarketBoardPlusData.getMyListings().size() - VISIBLE_ROWS);
        if (verticalAmount < 0) this.scroll = Math.min(max, this.scroll + 1);
        if (verticalAmount > 0) this.scroll = Math.max(0, this.scroll - 1);
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent evt, boolean doubleClick) {
        // Buttons get the click first, so pressing one never also selects a row.
        if (super.mouseClicked(evt, doubleClick)) return true;
        if (evt.button() != 0) return false;

        double mouseX = evt.x();
        double mouseY = evt.y();

        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        int listX = left + 10;
        int listY = top + 28;
        int rowH = 16;

        var list = ClientMarketBoardPlusData.getMyListings();
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;
            int y0 = listY + i * rowH;
            // Both edges are inclusive, so a click exactly on a shared edge such as y0 + 16
            // matches the upper row first; 300 matches listW in render.
            if (mouseX >= listX && mouseX <= listX + 300 && mouseY >= y0 && mouseY <= y0 + rowH) {
                selected = idx;
                return true;
            }
        }
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics gg, int mouseX, int mouseY, float delta) {
        // No blur here — we render our own panel.
    }

    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float delta) {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        gg.fill(left, top, left + W, top + H, 0xB0101010);
        drawBorder(gg, left, top, W, H, 0xFF3A3A3A);

        gg.drawString(this.font, Component.literal("Remove Listing (+)"), left + 10, top + 8, 0xFFFFFFFF, false);
        String status = ClientMarketBoardPlusData.getLastStatus();
        if (status != null && !status.isBlank()) {
            int col = ClientMarketBoardPlusData.getLastOk() ? 0xFFB8FFB8 : 0xFFFFB8B8;
            gg.drawString(this.font, Component.literal(trimToWidth(status, W - 20)), left + 10, top + 18, col, false);
        }

        int listX = left + 10;
        int listY = top + 28;
        int listW = 300;
        int rowH = 16;

        // The list border is drawn even when there are no listings.
        drawBorder(gg, listX, listY, listW, rowH * VISIBLE_ROWS, 0xFF2A2A2A);

        ItemStack hovered = ItemStack.EMPTY;
        var list = ClientMarketBoardPlusData.getMyListings();
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;
            int y0 = listY + i * rowH;

            // The highlight is inset one pixel so it does not cover the border.
            if (idx == selected) {
                gg.fill(listX + 1, y0 + 1, listX + listW - 1, y0 + rowH - 1, 0x803A3A3A);
            }

            ClientMarketBoardPlusData.MyListingEntry e = list.get(idx);
            gg.renderItem(e.stack(), listX + 3, y0);

            // The price is drawn first, leftwards from the right edge, so the name can be trimmed
            // to the space left of it.
            int priceRight = drawPrice(gg, e.price(), listX + listW - 4, y0);

            String namePart = e.stack().getHoverName().getString() + " x" + e.stack().getCount();
            int textX = listX + 22;
            // The name gets at least 10px even if the prices crowd the row.
            int maxPx = Math.max(10, priceRight - 6 - textX);
            gg.drawString(this.font, Component.literal(trimToWidth(namePart, maxPx)), textX, y0 + 4, 0xFFE0E0E0, false);

            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= y0 && mouseY <= y0 + rowH) {
                hovered = e.stack();
            }
        }

        super.render(gg, mouseX, mouseY, delta);

        if (!hovered.isEmpty()) {
            gg.setTooltipForNextFrame(this.font, hovered, mouseX, mouseY);
        }
    }

    /**
     * Draws at most the first three price parts, right to left starting from the last, so they
     * read left to right in list order. Each part takes a 16px icon, a 2px gap, its "xN" text and
     * an 8px gap, and the method returns the resulting left edge. Example: one part with amount 5
     * and a 10px-wide "x5" returns rightX - 36. Null parts and parts with amount 0 or less are
     * skipped and take no space; a null or empty list returns rightX.
     */
    private int drawPrice(GuiGraphics gg, List<ClientMarketBoardPlusData.PriceEntry> parts, int rightX, int y0) {
        if (parts == null || parts.isEmpty()) return rightX;
        int x = rightX;
        int max = Math.min(3, parts.size());
        for (int i = max - 1; i >= 0; i--) {
            var p = parts.get(i);
            if (p == null || p.amount() <= 0) continue;
            ItemStack icon = ClientMarketBoardPlusData.getCurrencyStack(p.currencyId());
            x -= 16;
            if (!icon.isEmpty()) gg.renderItem(icon, x, y0);
            String amt = "x" + p.amount();
            int w = this.font.width(amt);
            x -= 2 + w;
            gg.drawString(this.font, Component.literal(amt), x, y0 + 4, 0xFFFFE0A8, false);
            x -= 8;
        }
        return x;
    }

    /**
     * Same trimming as the manage screen: keeps the text plus the ellipsis within maxPx, returns
     * null as "".
     */
    private String trimToWidth(String s, int maxPx) {
        if (s == null) return "";
        if (this.font.width(s) <= maxPx) return s;
        String ell = "…";
        int ellW = this.font.width(ell);
        s = this.font.plainSubstrByWidth(s, Math.max(1, maxPx - ellW));
        return s + ell;
    }

    /**
     * 1px outline drawn inside the given rectangle as four strips.
     */
    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.fill(x, y, x + w, y + 1, color);
        gg.fill(x, y + h - 1, x + w, y + h, color);
        gg.fill(x, y, x + 1, y + h, color);
        gg.fill(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Keeps a single-player game running while the list is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
