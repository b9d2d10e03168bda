/*
 * Draws a centred panel where the player picks a currency from a 4×4 icon grid that shows stored
 * amounts, and withdraws a typed amount of it. The panel also has buttons that switch to the
 * listings, sell and browse screens. Opening sends config, balance and own-listing requests. Every
 * frame the grid, status line and selected currency name are redrawn from the static
 * ClientMarketBoardPlusData holder, so they show whatever it holds at that moment. The selection
 * is only an index, currencyIdx, into the withdraw-currency list. mouseClicked sets it,
 * getSelectedCurrencyId clamps it, and render uses it to enable or disable the Withdraw button.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Manage (+): vault withdraw + a simple currency picker grid.
 */
public class MarketBoardPlusManageScreen extends Screen implements IMarketBoardScreen {

    /**
     * Panel size in pixels; every widget and drawing is offset from the centred corner ((width -
     * W) / 2, (height - H) / 2), which init, gridRect and render each recompute.
     */
    private static final int W = 340;
    private static final int H = 190;

    /**
     * The 4×4 grid of 18px cells covers 72×72 pixels and has room for 16 currencies; list entries
     * past index 15 are neither drawn nor clickable.
     */
    private static final int GRID_COLS = 4;
    private static final int GRID_ROWS = 4;
    private static final int GRID_CELL = 18;

    private EditBox withdrawAmount;
    private Button withdrawButton;

    /**
     * Position in the withdraw-currency list, not a currency id, so the same index names a
     * different currency if the list changes; it is reset to 0 lazily in getSelectedCurrencyId.
     */
    private int currencyIdx = 0;

    public MarketBoardPlusManageScreen() {
        super(Component.literal("Manage (+)"));
    }

    @Override
    protected void init() {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        int controlsY = top + 124;
        withdrawAmount = new EditBox(this.font, left + 220, controlsY, 60, 18, Component.literal("Amount"));
        withdrawAmount.setValue("0");
        // Eighteen characters of digits stay below Long.MAX_VALUE (19 digits), so an all-digit
        // entry never overflows in parseLongSafe.
        withdrawAmount.setMaxLength(18);
        this.addRenderableWidget(withdrawAmount);

        withdrawButton = this.addRenderableWidget(Button.builder(Component.literal("Withdraw"), btn -> {
            // Text that doesn't parse becomes 0 and a negative number becomes 0, so the amount
            // sent is never negative.
            long amt = parseLongSafe(withdrawAmount.getValue(), 0);
            String cur = getSelectedCurrencyId();
            if (cur == null) {
                ClientMarketBoardPlusData.setLastStatus(false, "No currency available.");
                return;
            }
            // The balance request goes out after the withdraw so the grid's stored counts can be
            // refreshed once the withdrawal is handled.
            MarketBoardPlusClientNetworking.withdraw(cur, amt);
            MarketBoardPlusClientNetworking.requestBalances();
        }).pos(left + 285, controlsY).size(45, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Remove Listing"), btn -> {
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPlusMyListingsScreen());
        }).pos(left + 10, top + 148).size(145, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Sell"), btn -> {
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPlusPickItemScreen());
        }).pos(left + 10, top + 172).size(60, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Browse"), btn -> {
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPlusBrowseScreen());
        }).pos(left + 80, top + 172).size(80, 18).build());

        // Initial sync
        MarketBoardPlusClientNetworking.requestConfig();
        MarketBoardPlusClientNetworking.requestBalances();
        MarketBoardPlusClientNetworking.requestMyListings();

        // Focus starts in the amount box so the player can type immediately.
        this.setInitialFocus(withdrawAmount);
    }

    private List<String> getCurrencyOptions() {
        return ClientMarketBoardPlusData.getWithdrawCurrencies();
    }

    /**
     * Returns null when no currencies exist, which both the Withdraw action and render check; an
     * index left past the end of a shrunken list falls back to the first currency.
     */
    private String getSelectedCurrencyId() {
        var opts = getCurrencyOptions();
        if (opts.isEmpty()) return null;
        if (currencyIdx >= opts.size()) currencyIdx = 0;
        return opts.get(currencyIdx);
    }

    /**
     * Returns {x, y, width, height} of the currency grid, shared by click handling and drawing so
     * both agree; with the defaults that is (left + 10, top + 48, 72, 72).
     */
    private int[] gridRect() {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        int gx = left + 10;
        int gy = top + 48;
        return new int[]{gx, gy, GRID_COLS * GRID_CELL, GRID_ROWS * GRID_CELL};
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent evt, boolean doubleClick) {
        double mouseX = evt.x();
        double mouseY = evt.y();
        // Only the left button selects; other buttons, and left clicks outside the grid or on
        // empty cells, go to the normal widget handling.
        if (evt.button() == 0) {
            int[] r = gridRect();
            if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]) {
                // Example: a click 40px right and 20px below the grid corner gives col 2, row 1,
                // so idx = 1 * 4 + 2 = 6.
                int col = (int) ((mouseX - r[0]) / GRID_CELL);
                int row = (int) ((mouseY - r[1]) / GRID_CELL);
                int idx = row * GRID_COLS + col;
                var opts = getCurrencyOptions();
                // Cells beyond the currency list fall through to super, so clicking an empty cell
                // leaves the selection unchanged.
                if (idx >= 0 && idx < opts.size()) {
                    currencyIdx = idx;
                    return true;
                }
            }
        }
        return super.mouseClicked(evt, doubleClick);
    }

    /**
     * Left empty so the default blurred/dimmed backdrop is not drawn; render paints its own
     * translucent panel instead.
     */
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

        gg.drawString(this.font, Component.literal("Manage (+)"), left + 10, top + 8, 0xFFFFFFFF, false);

        // Status
        String status = ClientMarketBoardPlusData.getLastStatus();
        // Green text when the last action succeeded, red when it failed; long messages are cut to
        // the panel width minus margins.
        if (status != null && !status.isBlank()) {
            int col = ClientMarketBoardPlusData.getLastOk() ? 0xFFB8FFB8 : 0xFFFFB8B8;
            gg.drawString(this.font, Component.literal(trimToWidth(status, W - 20)), left + 10, top + 22, col, false);
        }

        // Vault balances grid
        gg.drawString(this.font, Component.literal("Stored:"), left + 10, top + 34, 0xFFFFDDBB, false);
        int[] r = gridRect();
        // The border sits one pixel outside the grid on every side so it never overlaps a cell.
        drawBorder(gg, r[0] - 1, r[1] - 1, r[2] + 2, r[3] + 2, 0xFF2A2A2A);

        var opts = getCurrencyOptions();
        ItemStack hovered = ItemStack.EMPTY;
        // All 16 cells are visited even when fewer currencies exist; each use of opts checks i
        // against its size first.
        for (int i = 0; i < GRID_COLS * GRID_ROWS; i++) {
            int cx = r[0] + (i % GRID_COLS) * GRID_CELL;
            int cy = r[1] + (i / GRID_COLS) * GRID_CELL;

            if (i == currencyIdx && i < opts.size()) {
                gg.fill(cx, cy, cx + GRID_CELL, cy + GRID_CELL, 0x803A3A3A);
            }

            if (i < opts.size()) {
                String id = opts.get(i);
                ItemStack icon = ClientMarketBoardPlusData.getCurrencyStack(id);
                // A currency whose stack is empty shows no icon and no count but can still be
                // selected by clicking its cell.
                if (!icon.isEmpty()) {
                    gg.renderItem(icon, cx + 1, cy + 1);
                    long bal = ClientMarketBoardPlusData.getBalance(id);
                    // A zero balance is left blank; other balances are drawn compactly,
                    // right-aligned in the cell's bottom-right corner with a shadow.
                    if (bal > 0) {
                        String amt = formatCompact(bal);
                        int w = this.font.width(amt);
                        gg.drawString(this.font, Component.literal(amt), cx + GRID_CELL - 1 - w, cy + GRID_CELL - 9, 0xFFFFFFFF, true);
                    }
                }
                // The hovered icon may be empty, in which case no tooltip is shown below.
                if (mouseX >= cx && mouseX < cx + GRID_CELL && mouseY >= cy && mouseY < cy + GRID_CELL) {
                    hovered = icon;
                }
            }
        }

        // The Withdraw button is enabled or disabled here on every frame, because the currency
        // list can change while the screen is open.
        String sel = getSelectedCurrencyId();
        if (sel == null) {
            gg.drawString(this.font, Component.literal("Admin: /marketboardplus currency add <item> (max 16)"), left + 90, top + 34, 0xFFFFB8B8, false);
            if (withdrawButton != null) withdrawButton.active = false;
        } else {
            gg.drawString(this.font, Component.literal("Currency: " + ClientMarketBoardPlusData.getCurrencyDisplayName(sel)), left + 90, top + 34, 0xFFCFCFCF, false);
            if (withdrawButton != null) withdrawButton.active = true;
        }

        // Widgets are drawn after the panel so they appear on top of it, and the tooltip is queued
        // last.
        super.render(gg, mouseX, mouseY, delta);

        if (!hovered.isEmpty()) {
            gg.setTooltipForNextFrame(this.font, hovered, mouseX, mouseY);
        }
    }

    /**
     * Returns the string unchanged if it fits; otherwise it cuts it so the text plus the ellipsis
     * fits in maxPx (at least one pixel of text is kept); null becomes an empty string.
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
     * Truncates rather than rounds: 999 → "999", 1,500 → "1k", 999,999 → "999k", 2,500,000 → "2m",
     * 3,000,000,000 → "3b".
     */
    private static String formatCompact(long v) {
        if (v < 1_000) return String.valueOf(v);
        if (v < 1_000_000) return (v / 1_000) + "k";
        if (v < 1_000_000_000) return (v / 1_000_000) + "m";
        return (v / 1_000_000_000) + "b";
    }

    /**
     * Any parse failure (empty text, letters, too many digits) returns def, but a parsed negative
     * number returns 0 rather than def.
     */
    private static long parseLongSafe(String s, long def) {
        try {
            long v = Long.parseLong(s.trim());
            if (v < 0) return 0;
            return v;
        } catch (Exception ignored) {
            return def;
        }
    }

    /**
     * Draws a 1px outline inside the rectangle from (x, y) to (x + w, y + h) as four strips: top,
     * bottom, left, right.
     */
    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.fill(x, y, x + w, y + 1, color);
        gg.fill(x, y + h - 1, x + w, y + h, color);
        gg.fill(x, y, x + 1, y + h, color);
        gg.fill(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Returning false keeps a single-player game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
