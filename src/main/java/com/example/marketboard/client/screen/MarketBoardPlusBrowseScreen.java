/*
 * Shows the cached market listings as a searchable, scrollable seven-row list with a Buy button
 * for the selected row. Listings come from ClientMarketBoardPlusData and are copied into the
 * filtered list by refilterClient, which applies the search text and optional alphabetical sort.
 * Typing in the search box requests a fresh list from the server and also refilters the local
 * cache at once. onDataChanged refilters while keeping the same listing selected by id. The scroll
 * offset and selected index both point into the filtered list, so every rebuild clamps or remaps
 * them before render and click handling use them.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MarketBoardPlusBrowseScreen extends Screen implements IMarketBoardScreen {
    /**
     * Panel size in pixels; every position is measured from the centred top-left corner computed
     * from these.
     */
    private static final int W = 340;
    private static final int H = 190;
    /**
     * List area height is 16 * 7 = 112 px, and the largest scroll offset is filtered.size() - 7,
     * floored at 0.
     */
    private static final int VISIBLE_ROWS = 7;

    private EditBox search;

    /**
     * Index into filtered of the first visible row, kept in 0..max(0, size - 7).
     */
    private int scroll = 0;
    /**
     * Position in filtered of the selected row, or -1 for none; because it is a position rather
     * than an id, refilterClient must remap it after each rebuild.
     */
    private int selected = -1;
    /**
     * Set while the left button is held on the scroll strip; render keeps updating the scroll
     * until the button is released.
     */
    private boolean fastScrollHeld = false;

    /**
     * UPDATED keeps the order returned by getListings; ALPHA sorts by the compact display name.
     */
    private enum SortMode { UPDATED, ALPHA }

    private SortMode sortMode = SortMode.UPDATED;

    private final List<ClientMarketBoardPlusData.ListingEntry> filtered = new ArrayList<>();

    public MarketBoardPlusBrowseScreen() {
        super(Component.literal("Market Board +"));
    }

    @Override
    protected void init() {
        super.init();

        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        this.search = new EditBox(this.font, left + 10, top + 10, W - 86, 18, Component.literal("Search"));
        // Positions change with the query, so each edit resets the selection as well as filtering
        // the current cache.
        this.search.setResponder((s) -> {
            MarketBoardPlusClientNetworking.requestList(s == null ? "" : s);
            refilterClient(true);
        });
        this.addRenderableWidget(this.search);

        // Switching sort mode only reorders, so the selected listing is kept by id.
        this.addRenderableWidget(Button.builder(getSortButtonLabel(), (btn) -> {
            sortMode = (sortMode == SortMode.UPDATED) ? SortMode.ALPHA : SortMode.UPDATED;
            btn.setMessage(getSortButtonLabel());
            refilterClient(false);
        }).bounds(left + W - 70, top + 10, 60, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Buy"), (btn) -> {
            UUID id = getSelectedId();
            if (id != null) {
                MarketBoardPlusClientNetworking.buy(id);
            }
        }).bounds(left + 10, top + H - 18, 80, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Close"), (btn) -> {
            this.onClose();
        }).bounds(left + W - 90, top + H - 18, 80, 18).build());

        // The cache is filtered straight after the requests, so any listings already held show
        // before the server answers.
        MarketBoardPlusClientNetworking.requestList("");
        MarketBoardPlusClientNetworking.requestConfig();
        refilterClient(true);

        this.setInitialFocus(this.search);
    }

    @Override
    public void onDataChanged() {
        // Passing false keeps the user's selection on the same listing when the data changes.
        refilterClient(false);
    }

    private Component getSortButtonLabel() {
        return Component.literal((sortMode == SortMode.UPDATED) ? "Upd" : "A-Z");
    }

    /**
     * The same name is used for searching, sorting and display, so all three match what the player
     * sees.
     */
    private String getCompactDisplayName(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "";

        // For enchanted books, show the main enchantment instead of "Enchanted Book".
        // Uses the built-in tooltip generator but crops to the first meaningful enchantment line.
        try {
            if (stack.is(Items.ENCHANTED_BOOK) && this.minecraft != null) {
                List<Component> lines = Screen.getTooltipFromItem(this.minecraft, stack);
                for (int i = 1; i < lines.size(); i++) {
                    String s = lines.get(i).getString().trim();
                    if (!s.isEmpty()) return s;
                }
            }
        } catch (Throwable ignored) {
        }

        return stack.getHoverName().getString();
    }

    /**
     * Rebuilds filtered from the cache; true clears the selection, false reselects the previously
     * selected listing by id or clears it if that listing is gone.
     */
    private void refilterClient(boolean resetSelection) {
        UUID keep = null;
        // The id must be read before clearing, since the old index means nothing in the rebuilt
        // list.
        if (!resetSelection && selected >= 0 && selected < filtered.size()) {
            keep = filtered.get(selected).id();
        }

        filtered.clear();
        // Both query and names are lowercased with Locale.ROOT, making the match case-insensitive;
        // an empty query keeps every listing.
        String q = (search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT));

        for (ClientMarketBoardPlusData.ListingEntry e : ClientMarketBoardPlusData.getListings()) {
            String name = getCompactDisplayName(e.stack()).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && !name.contains(q)) continue;
            filtered.add(e);
        }

        if (sortMode == SortMode.ALPHA) {
            // List.sort is stable, so listings with equal names keep their UPDATED order.
            filtered.sort(Comparator.comparing(e -> getCompactDisplayName(e.stack()).toLowerCase(Locale.ROOT)));
        }

        // For example, with 10 results the maximum is 3, so a scroll of 5 becomes 3; with 4
        // results it becomes 0.
        int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
        if (scroll > maxScroll) scroll = maxScroll;
        if (scroll < 0) scroll = 0;

        if (resetSelection) {
            selected = -1;
        } else if (keep != null) {
            selected = -1;
            for (int i = 0; i < filtered.size(); i++) {
                if (keep.equals(filtered.get(i).id())) {
                    selected = i;
                    break;
                }
            }
        } else if (selected >= filtered.size()) {
            // Only reached when nothing valid was selected before, so an out-of-range index is
            // simply cleared.
            selected = -1;
        }
    }

    private UUID getSelectedId() {
        if (selected < 0 || selected >= filtered.size()) return null;
        return filtered.get(selected).id();
    }

    /**
     * Returns {x, y, w, h} for a 6 px wide strip placed 8 px left of the list and as tall as the
     * seven rows (112 px).
     */
    private int[] getFastScrollRect() {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        int listX = left + 10;
        int listY = top + 34;
        int rowH = 16;

        int x = listX - 8;
        int y = listY;
        int w = 6;
        int h = rowH * VISIBLE_ROWS;
        return new int[] { x, y, w, h };
    }

    private void updateFastScrollFromMouse(double mouseY) {
        int[] rect = getFastScrollRect();
        int max = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // When every result fits, the offset is pinned to 0.
        if (max <= 0) {
            scroll = 0;
            return;
        }

        // Maps the cursor linearly onto 0..max; e.g. with 20 results max is 13, and a cursor 55.5
        // px below the strip top gives rel 55.5 / 111 = 0.5 and scroll round(6.5) = 7.
        double rel = (mouseY - rect[1]) / Math.max(1, rect[3] - 1);
        if (rel < 0.0) rel = 0.0;
        if (rel > 1.0) rel = 1.0;
        scroll = (int) Math.round(rel * max);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Moves one row per wheel event whatever its size; a negative amount (wheel down) moves
        // further into the list, and the event is always consumed.
        int max = Math.max(0, filtered.size() - VISIBLE_ROWS);
        if (verticalAmount < 0) {
            scroll = Math.min(max, scroll + 1);
        }
        if (verticalAmount > 0) {
            scroll = Math.max(0, scroll - 1);
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent evt, boolean doubleClick) {
        // Widgets get the click first, so clicks on buttons or the search box never select a row.
        if (super.mouseClicked(evt, doubleClick)) return true;

        double mouseX = evt.x();
        double mouseY = evt.y();

        if (evt.button() != 0) return false;

        int[] fastScroll = getFastScrollRect();
        // Bounds are inclusive on both sides, matching the check render uses to start a drag.
        if (mouseX >= fastScroll[0] && mouseX <= fastScroll[0] + fastScroll[2] && mouseY >= fastScroll[1] && mouseY <= fastScroll[1] + fastScroll[3]) {
            fastScrollHeld = true;
            updateFastScrollFromMouse(mouseY);
            return true;
        }

        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        int listX = left + 10;
        int listY = top + 34;
        int rowH = 16;

        // Only rows that hold a listing are tested; on a shared edge pixel the upper row wins
        // because it is checked first.
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= filtered.size()) break;

            int y0 = listY + i * rowH;
            if (mouseX >= listX && mouseX <= listX + W - 20 && mouseY >= y0 && mouseY <= y0 + rowH) {
                selected = idx;
                return true;
            }
        }

        return false;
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

        guiGraphics.drawString(this.font, Component.literal("Market Board +"), left + 10, top + 2, 0xFFFFFFFF, false);

        int listX = left + 10;
        int listY = top + 34;
        int listW = W - 20;
        int rowH = 16;

        drawBorder(guiGraphics, listX, listY, listW, rowH * VISIBLE_ROWS, 0xFF2A2A2A);

        int[] fastScroll = getFastScrollRect();
        // A drag also starts when the button is already down and the cursor moves onto the strip,
        // not only on a click there.
        if (!fastScrollHeld && this.minecraft != null && this.minecraft.mouseHandler.isLeftPressed()) {
            if (mouseX >= fastScroll[0] && mouseX <= fastScroll[0] + fastScroll[2] && mouseY >= fastScroll[1] && mouseY <= fastScroll[1] + fastScroll[3]) {
                fastScrollHeld = true;
                updateFastScrollFromMouse(mouseY);
            }
        }
        if (fastScrollHeld) {
            if (this.minecraft != null && this.minecraft.mouseHandler.isLeftPressed()) {
                updateFastScrollFromMouse(mouseY);
            } else {
                fastScrollHeld = false;
            }
        }
        guiGraphics.fill(fastScroll[0], fastScroll[1], fastScroll[0] + fastScroll[2], fastScroll[1] + fastScroll[3], 0x80202020);
        int maxRows = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // Thumb height follows the visible fraction, limited to 10..112 px; e.g. 28 results give
        // 112 * 7 / 28 = 28 px, and 7 or fewer fill the strip.
        int thumbH = Math.max(10, Math.min(fastScroll[3], (int) Math.round(fastScroll[3] * ((double) VISIBLE_ROWS / Math.max(VISIBLE_ROWS, filtered.size())))));
        // With 28 results (max 21) and scroll 7, the thumb sits (112 - 28) * 7 / 21 = 28 px down.
        int thumbY = fastScroll[1] + (maxRows <= 0 ? 0 : (int) Math.round((fastScroll[3] - thumbH) * ((double) scroll / maxRows)));
        guiGraphics.fill(fastScroll[0] + 1, thumbY, fastScroll[0] + fastScroll[2] - 1, thumbY + thumbH, fastScrollHeld ? 0xFFB0B0B0 : 0xFF7A7A7A);

        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= filtered.size()) break;

            int y0 = listY + i * rowH;

            if (idx == selected) {
                guiGraphics.fill(listX + 1, y0 + 1, listX + listW - 1, y0 + rowH - 1, 0x803A3A3A);
            }

            ClientMarketBoardPlusData.ListingEntry e = filtered.get(idx);

            int iconX = listX + 3;
            guiGraphics.renderItem(e.stack(), iconX, y0);

            // The price is drawn first because its returned left edge limits how wide the name may
            // be.
            int priceRight = drawPrice(guiGraphics, e.price(), listX + listW - 4, y0);

            String namePart = getCompactDisplayName(e.stack()) + " x" + e.stack().getCount();
            int textX = listX + 22;
            // Keeps a 6 px gap before the price and never shrinks below 10 px, so a wide price can
            // overlap the name.
            int maxPx = Math.max(10, (priceRight - 6) - textX);
            String draw = trimToWidth(namePart, maxPx);
            guiGraphics.drawString(this.font, Component.literal(draw), textX, y0 + 4, 0xFFE0E0E0, false);
        }

        String status = ClientMarketBoardPlusData.getLastStatus();
        if (status != null && !status.isBlank()) {
            // Green when the last operation succeeded, red otherwise.
            int col = ClientMarketBoardPlusData.getLastOk() ? 0xFFB8FFB8 : 0xFFFFB8B8;
            guiGraphics.drawString(this.font, Component.literal(trimToWidth(status, W - 20)), left + 10, top + H - 40, col, false);
        }

        // Widgets are drawn last, on top of the panel and rows.
        super.render(guiGraphics, mouseX, mouseY, delta);
    }

    /**
     * Draws at most the first three parts from right to left, each as "xN" followed by a 16 px
     * currency icon with 8 px between parts, so part 0 ends up leftmost; null or non-positive
     * parts take no space, and the leftmost x used is returned.
     */
    private int drawPrice(GuiGraphics guiGraphics, List<ClientMarketBoardPlusData.PriceEntry> parts, int rightX, int y0) {
        if (parts == null || parts.isEmpty()) return rightX;

        int x = rightX;
        int maxParts = Math.min(3, parts.size());

        for (int i = maxParts - 1; i >= 0; i--) {
            ClientMarketBoardPlusData.PriceEntry part = parts.get(i);
            if (part == null || part.amount() <= 0) continue;

            ItemStack icon = ClientMarketBoardPlusData.getCurrencyStack(part.currencyId());
            x -= 16;
            // An empty icon still keeps its 16 px so the amounts stay aligned.
            if (!icon.isEmpty()) {
                guiGraphics.renderItem(icon, x, y0);
            }

            String amt = "x" + part.amount();
            int textWidth = this.font.width(amt);
            x -= 2 + textWidth;
            guiGraphics.drawString(this.font, Component.literal(amt), x, y0 + 4, 0xFFFFE0A8, false);

            x -= 8;
        }

        return x;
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

    private String trimToWidth(String s, int maxPx) {
        if (s == null) return "";
        if (this.font.width(s) <= maxPx) return s;
        // Cuts the string to fit with no ellipsis.
        return this.font.plainSubstrByWidth(s, maxPx);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
