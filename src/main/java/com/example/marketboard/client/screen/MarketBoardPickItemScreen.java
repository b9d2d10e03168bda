/*
 * Shows the local player's inventory as a three-row main grid with the hotbar beneath and lets the
 * player choose a non-empty slot to sell. mouseClicked and render derive identical slot rectangles
 * from the centred panel, and mouseClicked stores the chosen inventory index in selectedSlot,
 * which render highlights. The Pick button, or a double-click on a slot, opens
 * MarketBoardSellScreen with that index, and Back returns to MarketBoardManageScreen.
 */
package com.example.marketboard.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class MarketBoardPickItemScreen extends Screen implements IMarketBoardScreen {
    private static final int W = 240;
    private static final int H = 170;
    /**
     * Slot frame sprite, drawn 18x18 around each 16-pixel item.
     */
    private static final Identifier SLOT_SPRITE = Identifier.withDefaultNamespace("container/slot");
    /**
     * Player inventory index of the chosen slot, 0 to 8 for the hotbar and 9 to 35 for the main
     * rows, or -1 until a non-empty slot is clicked.
     */
    private int selectedSlot = -1;

    public MarketBoardPickItemScreen() {
        super(Component.literal("Pick Item"));
    }

    @Override
    protected void init() {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        this.addRenderableWidget(Button.builder(Component.literal("Pick"), btn -> {
            // The button does nothing until a slot has been chosen.
            if (selectedSlot >= 0 && minecraft != null) {
                minecraft.setScreen(new MarketBoardSellScreen(selectedSlot));
            }
        }).pos(left + 10, top + H - 24).size(70, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Back"), btn -> {
            if (minecraft != null) minecraft.setScreen(new MarketBoardManageScreen());
        }).pos(left + W - 80, top + H - 24).size(70, 18).build());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent evt, boolean doubleClick) {
        // Buttons take the click before the slot grid is tested.
        if (super.mouseClicked(evt, doubleClick)) return true;
        double mouseX = evt.x();
        double mouseY = evt.y();

        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        int gridX = left + 10;
        int gridY = top + 32;
        int slotSize = 18;
        // Without a player there is no inventory to test, so the click is left unconsumed.
        if (minecraft == null || minecraft.player == null) return false;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main rows map to inventory indices 9 to 35: row 0 col 0 is 9, row 2 col 8 is
                // 9+8+18 = 35.
                int slot = 9 + col + row * 9;
                int x = gridX + col * slotSize;
                int y = gridY + row * slotSize;
                // Only the 16x16 item area counts, with exclusive right and bottom edges, so the
                // 2-pixel gaps between slots hit nothing.
                if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                    ItemStack st = minecraft.player.getInventory().getItem(slot);
                    // A click on an empty slot neither selects nor consumes; the search goes on
                    // and ends by returning false.
                    if (!st.isEmpty()) {
                        selectedSlot = slot;
                        // A double-click bypasses the Pick button and opens the sell screen at
                        // once.
                        if (doubleClick) {
                            minecraft.setScreen(new MarketBoardSellScreen(selectedSlot));
                        }
                        return true;
                    }
                }
            }
        }

        // The hotbar sits 6 pixels below the three 18-pixel rows, at gridY+60, and its columns are
        // inventory indices 0 to 8 directly.
        int hotY = gridY + 3 * slotSize + 6;
        for (int col = 0; col < 9; col++) {
            int slot = col;
            int x = gridX + col * slotSize;
            int y = hotY;
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                ItemStack st = minecraft.player.getInventory().getItem(slot);
                if (!st.isEmpty()) {
                    selectedSlot = slot;
                    if (doubleClick) {
                        minecraft.setScreen(new MarketBoardSellScreen(selectedSlot));
                    }
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float delta) {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        // Panel and frame are drawn first so slots, buttons and tooltip appear over them.
        gg.fill(left, top, left + W, top + H, 0xB0101010);
        drawBorder(gg, left, top, W, H, 0xFF3A3A3A);
        gg.drawString(this.font, Component.literal("Select an item to sell"), left + 10, top + 10, 0xFFFFFFFF, false);

        int gridX = left + 10;
        int gridY = top + 32;
        int slotSize = 18;

        // Stays EMPTY unless the cursor is over a non-empty slot, which is what keeps the tooltip
        // hidden.
        ItemStack hovered = ItemStack.EMPTY;
        if (minecraft != null && minecraft.player != null) {
            LocalPlayer player = minecraft.player;
            // main inventory slots (3 rows)
            drawBorder(gg, gridX - 2, gridY - 2, 9 * slotSize + 4, 3 * slotSize + 4, 0xFF2A2A2A);
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    int slot = 9 + col + row * 9;
                    int x = gridX + col * slotSize;
                    int y = gridY + row * slotSize;
                    drawSlotBackground(gg, x, y);
                    // Highlight covers the 18x18 area around the slot, over the frame but under
                    // the item drawn next.
                    if (slot == selectedSlot) {
                        gg.fill(x - 1, y - 1, x + 17, y + 17, 0x803A3A3A);
                    }
                    ItemStack st = player.getInventory().getItem(slot);
                    if (!st.isEmpty()) {
                        // Draws the item plus its count and durability decorations, as in a normal
                        // inventory.
                        drawStackWithOverlay(gg, st, x, y);
                        if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                            hovered = st;
                        }
                    }
                }
            }

            // hotbar
            int hotY = gridY + 3 * slotSize + 6;
            drawBorder(gg, gridX - 2, hotY - 2, 9 * slotSize + 4, slotSize + 4, 0xFF2A2A2A);
            for (int col = 0; col < 9; col++) {
                int slot = col;
                int x = gridX + col * slotSize;
                int y = hotY;
                drawSlotBackground(gg, x, y);
                if (slot == selectedSlot) {
                    gg.fill(x - 1, y - 1, x + 17, y + 17, 0x803A3A3A);
                }
                ItemStack st = player.getInventory().getItem(slot);
                if (!st.isEmpty()) {
                    drawStackWithOverlay(gg, st, x, y);
                    if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                        hovered = st;
                    }
                }
            }
        }

        // Buttons render after the grid so they stay visible on top of it.
        super.render(gg, mouseX, mouseY, delta);

        if (!hovered.isEmpty() && minecraft != null) {
            // Shown only while a non-empty slot is hovered, after all other drawing.
            gg.setComponentTooltipForNextFrame(this.font, Screen.getTooltipFromItem(minecraft, hovered), mouseX, mouseY, hovered);
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Four 1-pixel fills along the inner edge of the w by h rectangle; the corner pixels are
     * painted twice.
     */
    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int argb) {
        gg.fill(x, y, x + w, y + 1, argb);
        gg.fill(x, y + h - 1, x + w, y + h, argb);
        gg.fill(x, y, x + 1, y + h, argb);
        gg.fill(x + w - 1, y, x + w, y + h, argb);
    }

    private static void drawSlotBackground(GuiGraphics gg, int x, int y) {
        // Offset by one pixel so the 18-pixel sprite frames the 16-pixel item drawn at x, y.
        gg.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_SPRITE, x - 1, y - 1, 18, 18);
    }

    private void drawStackWithOverlay(GuiGraphics gg, ItemStack stack, int x, int y) {
        gg.renderItem(stack, x, y);
        gg.renderItemDecorations(this.font, stack, x, y);
    }
}
