/*
 * First step of selling: shows the player's main inventory (slots 9 to 35 in three rows of nine)
 * with the hotbar (slots 0 to 8) beneath it, and lets the player pick one non-empty slot.
 * mouseClicked and render compute the same grid positions independently, so a change to one layout
 * must be copied to the other. A pick stores only the slot number in selectedSlot and enables
 * Continue. Continue, or a double-click on a slot, opens the sell screen with that slot index.
 * Cancel returns to the manage screen.
 */
package com.example.marketboard.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Sell (+) step 1: pick an item from your inventory.
 */
public class MarketBoardPlusPickItemScreen extends Screen implements IMarketBoardScreen {

    private static final int W = 250;
    private static final int H = 170;

    /**
     * -1 until a non-empty slot is clicked; only the slot number is kept, so the item read later
     * is whatever is in that slot then.
     */
    private int selectedSlot = -1;
    private Button nextButton;

    public MarketBoardPlusPickItemScreen() {
        super(Component.literal("Sell (+)"));
    }

    @Override
    protected void init() {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        this.nextButton = this.addRenderableWidget(Button.builder(Component.literal("Continue"), btn -> {
            if (this.minecraft == null) return;
            if (selectedSlot < 0) return;
            this.minecraft.setScreen(new MarketBoardPlusSellScreen(selectedSlot));
        }).pos(left + 10, top + H - 22).size(85, 18).build());
        // Continue starts disabled and is enabled only by a successful slot pick.
        this.nextButton.active = false;

        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), btn -> {
            if (this.minecraft != null) this.minecraft.setScreen(new MarketBoardPlusManageScreen());
        }).pos(left + 105, top + H - 22).size(85, 18).build());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent evt, boolean doubleClick) {
        // After the widgets, every path returns true, so every click is reported as handled,
        // including right clicks and misses.
        if (super.mouseClicked(evt, doubleClick)) return true;
        if (evt.button() != 0) return true;

        double mx = evt.x();
        double my = evt.y();

        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        int gridX = left + 10;
        int gridY = top + 32;
        int slotSize = 18;

        // Without a player there is no inventory to hit-test, so the click is ignored.
        if (this.minecraft == null || this.minecraft.player == null) return true;
        Inventory inv = this.minecraft.player.getInventory();

        // Main inventory 3x9 (slots 9..35)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Example: row 1, col 2 gives slot 9 + 2 + 9 = 20.
                int slot = 9 + col + row * 9;
                int x = gridX + col * slotSize;
                int y = gridY + row * slotSize;
                // Only the 16px item area is clickable; the 2px gaps between slots select nothing.
                if (mx >= x && mx < x + 16 && my >= y && my < y + 16) {
                    ItemStack st = inv.getItem(slot);
                    // Clicking an empty slot leaves any earlier selection as it was.
                    if (st.isEmpty()) return true;
                    selectedSlot = slot;
                    if (nextButton != null) nextButton.active = true;
                    // A double-click skips Continue and opens the sell screen right away with the
                    // clicked slot.
                    if (doubleClick && this.minecraft != null) {
                        this.minecraft.setScreen(new MarketBoardPlusSellScreen(selectedSlot));
                    }
                    return true;
                }
            }
        }

        // Hotbar (slots 0..8) at bottom
        int hotY = gridY + 3 * slotSize + 6;
        // The hotbar row sits 60px below the grid top (three 18px rows plus a 6px gap), matching
        // render.
        for (int col = 0; col < 9; col++) {
            int slot = col;
            int x = gridX + col * slotSize;
            int y = hotY;
            if (mx >= x && mx < x + 16 && my >= y && my < y + 16) {
                ItemStack st = inv.getItem(slot);
                if (st.isEmpty()) return true;
                selectedSlot = slot;
                if (nextButton != null) nextButton.active = true;
                if (doubleClick && this.minecraft != null) {
                    this.minecraft.setScreen(new MarketBoardPlusSellScreen(selectedSlot));
                }
                return true;
            }
        }

        return true;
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

        gg.drawString(this.font, Component.literal("Select an item to sell"), left + 10, top + 10, 0xFFFFFFFF, false);

        int gridX = left + 10;
        int gridY = top + 32;
        int slotSize = 18;

        ItemStack hovered = ItemStack.EMPTY;

        // Without a player only the panel, title and buttons are drawn.
        if (this.minecraft == null || this.minecraft.player == null) {
            super.render(gg, mouseX, mouseY, delta);
            return;
        }

        Inventory inv = this.minecraft.player.getInventory();

        // Main inventory
        drawBorder(gg, gridX - 2, gridY - 2, 9 * slotSize + 4, 3 * slotSize + 4, 0xFF2A2A2A);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int slot = 9 + col + row * 9;
                int x = gridX + col * slotSize;
                int y = gridY + row * slotSize;
                drawSlotBackground(gg, x, y);
                // The highlight is drawn over the slot background but before the item, so the item
                // stays visible on top.
                if (slot == selectedSlot) gg.fill(x - 1, y - 1, x + 17, y + 17, 0x803A3A3A);

                ItemStack st = inv.getItem(slot);
                if (!st.isEmpty()) {
                    drawStackWithOverlay(gg, st, x, y);
                    if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) hovered = st;
                }
            }
        }

        // Hotbar
        int hotY = gridY + 3 * slotSize + 6;
        // The hotbar gets its own outline, separate from the main grid.
        drawBorder(gg, gridX - 2, hotY - 2, 9 * slotSize + 4, slotSize + 4, 0xFF2A2A2A);
        for (int col = 0; col < 9; col++) {
            int slot = col;
            int x = gridX + col * slotSize;
            int y = hotY;
            drawSlotBackground(gg, x, y);
            if (slot == selectedSlot) gg.fill(x - 1, y - 1, x + 17, y + 17, 0x803A3A3A);
            ItemStack st = inv.getItem(slot);
            if (!st.isEmpty()) {
                drawStackWithOverlay(gg, st, x, y);
                if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) hovered = st;
            }
        }

        super.render(gg, mouseX, mouseY, delta);

        if (!hovered.isEmpty()) {
            gg.setTooltipForNextFrame(this.font, hovered, mouseX, mouseY);
        }
    }

    /**
     * The decorations add the stack count and durability bar on top of the item icon.
     */
    private void drawStackWithOverlay(GuiGraphics gg, ItemStack stack, int x, int y) {
        gg.renderItem(stack, x, y);
        gg.renderItemDecorations(this.font, stack, x, y);
    }

    /**
     * Paints an 18×18 dark square and a lighter 16×16 inner area, then redraws the outer ring in
     * the border colour.
     */
    private static void drawSlotBackground(GuiGraphics gg, int x, int y) {
        gg.fill(x - 1, y - 1, x + 17, y + 17, 0xFF101010);
        gg.fill(x, y, x + 16, y + 16, 0xFF2A2A2A);
        drawBorder(gg, x - 1, y - 1, 18, 18, 0xFF3A3A3A);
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
     * Keeps a single-player game running while picking an item.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
