/*
 * Client screen that lists the listings cached in ClientMarketBoardData, filters them by search
 * text, sorts them by arrival order or by name, and lets the player select a row and buy it. init
 * builds the widgets and asks the server for balance, listings and config. Typing in the search
 * box sends a new list request and also refilters the local data at once. onDataChanged refilters
 * when new data arrives and keeps the selection by listing id. The filtered list, the scroll
 * offset and the selected index are shared by render, clicks, the wheel and the fast-scroll track,
 * and each of them clamps these values against the filtered size.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MarketBoardBrowseScreen extends Screen implements IMarketBoardScreen {
    private static final int W = 260;
    private static final int H = 190;
    /**
     * Rows drawn at once; the largest scroll offset is filtered.size() minus this value, so 12
     * listings allow scrolling to offset 5.
     */
    private static final int VISIBLE_ROWS = 7;

    private EditBox search;
    /**
     * scroll is the index in filtered of the top visible row, selected is an index into filtered
     * or -1, and fastScrollHeld stays true while the track is being dragged.
     */
    private int scroll = 0;
    private int selected = -1;
    private boolean fastScrollHeld = false;

    private enum SortMode { UPDATED, ALPHA }
    private SortMode sortMode = SortMode.UPDATED;

    /**
     * View order of the listings; scroll and selected index into this list, so each rebuild in
     * refilterClient must map selected again.
     */
    private final List<ClientMarketBoardData.ListingEntry> filtered = new ArrayList<>();

    public MarketBoardBrowseScreen() {
        super(Component.literal("Market Board"));
    }

    @Override
    protected void init() {
        super.init();
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        // Search on top-left
        this.search = new EditBox(this.font, left + 10, top + 10, W - 86, 18, Component.literal("Search"));
        this.search.setMaxLength(64);
        // Fires on every edit: the raw text goes to the server, and the cached data is refiltered
        // right away with the selection dropped.
        this.search.setResponder(s -> {
            MarketBoardClientNetworking.requestList(s);
            refilterClient(true);
        });
        this.addRenderableWidget(this.search);

        this.addRenderableWidget(Button.builder(getSortButtonLabel(), b -> {
            // Toggling the sort keeps the selected listing, because refilterClient(false) finds it
            // again by id.
            sortMode = (sortMode == SortMode.UPDATED) ? SortMode.ALPHA : SortMode.UPDATED;
            b.setMessage(getSortButtonLabel());
            refilterClient(false);
        }).bounds(left + W - 70, top + 10, 60, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Buy"), b -> {
            // With no valid selection, getSelectedId returns null and no buy request is sent.
            UUID id = getSelectedId();
            if (id != null) MarketBoardClientNetworking.buy(id);
        }).bounds(left + 10, top + H - 24, 70, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(left + W - 80, top + H - 24, 70, 18).build());

        // Request data from the server
        MarketBoardClientNetworking.requestBalance();
        // The requests are only sent here; refilterClient below works on whatever is already
        // cached, and onDataChanged refilters once the replies arrive.
        MarketBoardClientNetworking.requestList("");
        MarketBoardClientNetworking.requestConfig();

        refilterClient(true);
        setInitialFocus(this.search);
    }

    private Component getSortButtonLabel() {
        // Short labels for the sort toggle
        return Component.literal(sortMode == SortMode.UPDATED ? "Upd" : "A-Z");
    }

    /**
     * Gives the name used for display, search and alphabetical sort alike, so a search matches the
     * text shown in the row. An empty or null stack gives an empty string.
     */
    private String getCompactDisplayName(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "";
        try {
            // For enchanted books, show the first enchantment instead of the generic name.
            if (stack.is(Items.ENCHANTED_BOOK) && minecraft != null) {
                // For an enchanted book, this returns the first non-blank tooltip line after the
                // name line; any exception falls through to the hover name.
                List<Component> lines = Screen.getTooltipFromItem(minecraft, stack);
                // Vanilla tooltip: line 0 is the item name, later lines are enchantments.
                for (int i = 1; i < lines.size(); i++) {
                    String s = lines.get(i).getString().trim();
                    if (!s.isEmpty()) return s;
                }
            }
        } catch (Throwable ignored) {
            // fallback below
        }
        return stack.getHoverName().getString();
    }


    /**
     * Unlike a search edit, a data refresh keeps the current selection if that listing is still
     * present.
     */
    @Override
    public void onDataChanged() {
        refilterClient(false);
    }

    /**
     * Returns {x, y, width, height}: an 8-pixel-wide strip 10 pixels left of the list, 7 × 18 =
     * 126 pixels tall so it spans the visible rows.
     */
    private int[] getFastScrollRect() {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        int listX = left + 10;
        int listY = top + 35;
        int rowH = 18;

        int trackW = 8;
        int trackH = rowH * VISIBLE_ROWS;
        // a narrow strip to the left of the list
        return new int[]{listX - 10, listY, trackW, trackH};
    }

    /**
     * Maps the mouse Y linearly onto the scroll range. With 20 listings the maximum is 13, and a
     * mouse 50 pixels below the track top gives 50 / 125 = 0.4, then 0.4 × 13 = 5.2, which rounds
     * to 5. The ratio is clamped to 0..1, so dragging past the track ends stays in range.
     */
    private void updateFastScrollFromMouse(double mouseY) {
        int[] r = getFastScrollRect();
        int max = Math.max(0, filtered.size() - VISIBLE_ROWS);
        if (max <= 0) {
            scroll = 0;
            return;
        }
        double rel = (mouseY - r[1]) / Math.max(1, r[3] - 1);
        if (rel < 0) rel = 0;
        if (rel > 1) rel = 1;
        scroll = (int) Math.round(rel * max);
    }

    /**
     * Moves one row per wheel event whatever the amount; a positive (upward) amount lowers the
     * offset. The event is always consumed.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
        scroll -= (int) Math.signum(verticalAmount);
        if (scroll < 0) scroll = 0;
        if (scroll > maxScroll) scroll = maxScroll;
        return true;
    }

    /**
     * Returns null when nothing is selected or when the index has fallen outside filtered.
     */
    private UUID getSelectedId() {
        if (selected >= 0 && selected < filtered.size()) {
            return filtered.get(selected).id();
        }
        return null;
    }

    private void handleListClick(double mouseX, double mouseY) {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        int listX = left + 10;
        int listY = top + 35;
        int rowH = 18;

        // pick row
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            // Only rows that hold an entry are tested, and a click that hits no row leaves the
            // selection as it was.
            int idx = scroll + i;
            if (idx >= filtered.size()) break;
            int y = listY + i * rowH;
            // Both row edges are inclusive, so the pixel shared by two rows selects the upper one,
            // which is tested first.
            if (mouseX >= listX && mouseX <= listX + W - 20 && mouseY >= y && mouseY <= y + rowH) {
                selected = idx;
                return;
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent evt, boolean doubleClick) {
        // Widgets get the click first. Past this point, only the left button is handled, and a
        // left click is consumed even if it lands on neither the track nor a row.
        if (super.mouseClicked(evt, doubleClick)) return true;
        final double mouseX = evt.x();
        final double mouseY = evt.y();
        final int button = evt.button();
        if (button != 0) return false;

        int[] fastScroll = getFastScrollRect();
        // A press on the track starts a drag; render then keeps updating scroll from the mouse
        // until the button is released.
        if (mouseX >= fastScroll[0] && mouseX <= fastScroll[0] + fastScroll[2] && mouseY >= fastScroll[1] && mouseY <= fastScroll[1] + fastScroll[3]) {
            fastScrollHeld = true;
            updateFastScrollFromMouse(mouseY);
            return true;
        }
        handleListClick(mouseX, mouseY);
        return true;
    }

    
    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        // Panel background
        gg.fill(left, top, left + W, top + H, 0x66000000);
        gg.drawString(this.font, this.title, left + 10, top + 2, 0xFFFFFFFF, false);
        gg.drawString(this.font, Component.literal("Balance: " + ClientMarketBoardData.getBalance() + " " + ClientMarketBoardData.getCurrencyDisplayName()), left + 110, top + 2, 0xFFFFFFFF, false);

        // Widgets
        for (Renderable r : renderables) r.render(gg, mouseX, mouseY, partialTick);

        // List
        int listX = left + 10;
        int listY = top + 35;
        int rowH = 18;

        // Fast scroll bar (press-drag)
        int[] fastScroll = getFastScrollRect();
        // Start drag if left mouse is pressed over the track
        if (!fastScrollHeld && this.minecraft != null && this.minecraft.mouseHandler.isLeftPressed()
                && mouseX >= fastScroll[0] && mouseX <= fastScroll[0] + fastScroll[2] && mouseY >= fastScroll[1] && mouseY <= fastScroll[1] + fastScroll[3]) {
            // render can also start a drag when the left button is down over the track, so the
            // drag does not depend on mouseClicked alone.
            fastScrollHeld = true;
            updateFastScrollFromMouse(mouseY);
        }
        // Stop drag when the button is released anywhere
        if (fastScrollHeld) {
            // While dragging, the position follows the mouse even outside the track, and releasing
            // the button anywhere ends the drag.
            if (this.minecraft != null && this.minecraft.mouseHandler.isLeftPressed()) {
                updateFastScrollFromMouse(mouseY);
            } else {
                fastScrollHeld = false;
            }
        }

        gg.fill(fastScroll[0], fastScroll[1], fastScroll[0] + fastScroll[2], fastScroll[1] + fastScroll[3], 0x80202020);
        int maxRows = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // The thumb height is the share of rows visible, at least 10 pixels and at most the track
        // height. With 20 listings it is round(126 × 7 / 20) = 44; with 7 or fewer it fills the
        // track.
        int thumbH = Math.max(10, Math.min(fastScroll[3], (int) Math.round(fastScroll[3] * (VISIBLE_ROWS / (double) Math.max(VISIBLE_ROWS, filtered.size())))));
        // The thumb moves across the free track length in proportion to scroll / max. At scroll 13
        // of 13 with a 44-pixel thumb, it sits 82 pixels down, so its bottom meets the track end.
        int thumbY = fastScroll[1] + (maxRows <= 0 ? 0 : (int) Math.round((fastScroll[3] - thumbH) * (scroll / (double) maxRows)));
        gg.fill(fastScroll[0] + 1, thumbY, fastScroll[0] + fastScroll[2] - 1, thumbY + thumbH, fastScrollHeld ? 0xFFB0B0B0 : 0xFF7A7A7A);

        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= filtered.size()) break;
            ClientMarketBoardData.ListingEntry e = filtered.get(idx);

            int y = listY + i * rowH;
            boolean sel = (idx == selected);
            gg.fill(listX, y, listX + W - 20, y + rowH, sel ? 0x55FFFFFF : 0x22000000);

            ItemStack st = e.stack();

            // Draw item icon. renderItem draws the item at this exact coordinate (16x16).
            // Draw the item icon at an offset so the row's bottom/right borders remain visible.
            int iconX = listX + 1;
            int iconY = y + 1;
            gg.renderItem(st, iconX, iconY);
            gg.renderItemDecorations(this.font, st, iconX, iconY);

            // Damage/durability bar (Minecraft-like)
            if (st.isDamageableItem() && st.getMaxDamage() > 0) {
                // The bar is drawn only for damaged items. For max 100 and damage 25, the width is
                // round(13 − 3.25) = 10 of 13 pixels.
                int maxD = st.getMaxDamage();
                int leftD = Math.max(0, maxD - st.getDamageValue());
                if (leftD < maxD) {
                    int full = 13;
                    int barW = Math.max(0, Math.round(full - (st.getDamageValue() * (float) full / maxD)));
                    int barX = iconX + 2;
                    int barY = iconY + 13;
                    gg.fill(barX, barY, barX + full, barY + 2, 0xFF000000);
                    // The colour goes from red to green as durability remains; 75% left gives red
                    // 63 and green 191.
                    float pct = leftD / (float) maxD;
                    int r = (int) (255 * (1.0f - pct));
                    int g = (int) (255 * pct);
                    int color = 0xFF000000 | (r << 16) | (g << 8);
                    gg.fill(barX, barY, barX + barW, barY + 1, color);
                }
            }


            // Price icon + price, right aligned
            ItemStack currencyIcon = ClientMarketBoardData.getCurrencyStack();
            // The price text ends 2 pixels left of the currency icon slot, and that slot is
            // reserved even when no currency stack is known.
            int listW = W - 20;
            int priceIconX = listX + listW - 16 - 2;  // small padding
            int priceIconY = y + 1;
            if (!currencyIcon.isEmpty()) {
                gg.renderItem(currencyIcon, priceIconX, priceIconY);
            }
            String priceStr = String.valueOf(e.price());
            int priceW = this.font.width(priceStr);
            int priceX = priceIconX - 2 - priceW;
            gg.drawString(this.font, Component.literal(priceStr), priceX, y + 5, 0xFFFFFFFF, false);

            // Compact name: include durability + qty, but fit before price
            String durability = "";
            // Rounded percentage of durability left, so max 100 with damage 25 shows " [75%]".
            if (st.isDamageableItem() && st.getMaxDamage() > 0) {
                int max = st.getMaxDamage();
                int leftDur = Math.max(0, max - st.getDamageValue());
                int pct = (int) Math.round((leftDur * 100.0) / max);
                durability = " [" + pct + "%]";
            }
            String namePart = getCompactDisplayName(st) + durability;
            if (st.getCount() > 1) namePart += " x" + st.getCount();

            // The name starts after the 18-pixel icon column and may use the space up to 6 pixels
            // before the price, never less than 10 pixels; longer text is cut by pixel width and
            // ends with an ellipsis.
            int textX = listX + 18 + 4;
            int maxPx = Math.max(10, priceX - 6 - textX);
            String draw = namePart;
            if (this.font.width(draw) > maxPx) {
                int ellW = this.font.width("…");
                draw = this.font.plainSubstrByWidth(draw, Math.max(1, maxPx - ellW)) + "…";
            }
            gg.drawString(this.font, Component.literal(draw), textX, y + 5, 0xFFFFFFFF, false);
        }
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Rebuilds filtered from the cached listings using a case-insensitive substring match on the
     * compact name; an empty query keeps every listing. search is still null until init runs, and
     * then the query is empty.
     */
    private void refilterClient(boolean resetSelection) {
        UUID keepSelected = null;
        if (!resetSelection && selected >= 0 && selected < filtered.size()) {
            keepSelected = filtered.get(selected).id();
        }

        filtered.clear();
        String q = (search == null) ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);

        // Base filtered set
        for (ClientMarketBoardData.ListingEntry e : ClientMarketBoardData.getListings()) {
            String name = getCompactDisplayName(e.stack()).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && !name.contains(q)) continue;
            filtered.add(e);
        }

        // Sort; UPDATED keeps the order the listings arrived in
        if (sortMode == SortMode.ALPHA) {
            // List.sort is stable, so listings with equal names keep their arrival order.
            filtered.sort(Comparator.comparing(e -> getCompactDisplayName(e.stack()).toLowerCase(Locale.ROOT)));
        }

        // A shorter list can leave scroll past its new maximum, so it is pulled back into 0..max.
        int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
        if (scroll > maxScroll) scroll = maxScroll;
        if (scroll < 0) scroll = 0;

        // Selection handling
        if (resetSelection) {
            selected = -1;
        } else if (keepSelected != null) {
            // The remembered listing is found again by id at its new index, or the selection is
            // cleared if it has gone.
            selected = -1;
            for (int i = 0; i < filtered.size(); i++) {
                if (keepSelected.equals(filtered.get(i).id())) { selected = i; break; }
            }
        } else if (selected >= filtered.size()) {
            // An index that was already out of range has no id to keep and is cleared here.
            selected = -1;
        }
    }

}
