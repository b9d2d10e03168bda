/*
 * Lists the player's own market listings from the client-side cache in ClientMarketBoardData,
 * seven rows at a time, and lets the player select one to withdraw or reprice. init places the
 * buttons and asks for a fresh list, and onDataChanged pulls scroll and selection back into range
 * of whatever size the list now has. scroll and selected are plain indices into that cached list,
 * so each method re-reads the list and bounds-checks before indexing. Clicks and rendering repeat
 * the same row geometry, so the row mouseClicked hits is the row drawn at that spot.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarketBoardMyListingsScreen extends Screen implements IMarketBoardScreen {
    private static final int W = 260;
    private static final int H = 190;
    /**
     * At most this many listings are drawn; with 10 listings the scroll offset can range from 0 to
     * 3.
     */
    private static final int VISIBLE_ROWS = 7;

    /**
     * Index of the listing shown in the top row, kept between 0 and size minus VISIBLE_ROWS.
     */
    private int scroll = 0;
    /**
     * Index into the cached list of the highlighted row, or -1 for none; after the list shrinks it
     * can point past the end until onDataChanged or the getters' bounds checks catch it.
     */
    private int selected = -1;

    public MarketBoardMyListingsScreen() { super(Component.literal("My Listings")); }

    @Override
    protected void init() {
        // Centres the fixed-size panel; on a 480-wide window left is (480-260)/2 = 110, and
        // mouseClicked and render repeat this arithmetic to find the same rows.
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        this.addRenderableWidget(Button.builder(Component.literal("Withdraw"), btn -> {
            UUID id = getSelectedId();
            if (id != null) {
                // Only the removal request is sent here; the cached list is not edited locally.
                MarketBoardClientNetworking.remove(id);
                // the refreshed list is one shorter, so the index would point at the next listing
                selected = -1;
            } else {
                // Render shows this message in red on the status line above the buttons.
                ClientMarketBoardData.setLastStatus(false, "Select a listing.");
            }
        }).pos(left + 10, top + H - 24).size(60, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Price"), btn -> {
            ClientMarketBoardData.MyListingEntry entry = getSelectedEntry();
            if (entry == null) {
                ClientMarketBoardData.setLastStatus(false, "Select a listing.");
                return;
            }
            // The edit screen gets the listing id rather than the row index.
            if (minecraft != null) minecraft.setScreen(new MarketBoardEditPriceScreen(entry.id()));
        }).pos(left + 95, top + H - 24).size(50, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Back"), btn -> {
            if (minecraft != null) minecraft.setScreen(new MarketBoardManageScreen());
        }).pos(left + W - 80, top + H - 24).size(70, 18).build());

        // Sent on every init, which also runs when the window is resized.
        MarketBoardClientNetworking.requestMyListings();
    }

    @Override
    public void onDataChanged() {
        // Drops a selection that now points past the end, e.g. selected 5 after the list shrinks
        // to 5 entries.
        if (selected >= ClientMarketBoardData.getMyListings().size()) selected = -1;
        // With 10 listings maxScroll is 3; with 7 or fewer it is 0, so the first listing always
        // sits in the top row.
        int maxScroll = Math.max(0, ClientMarketBoardData.getMyListings().size() - VISIBLE_ROWS);
        if (scroll > maxScroll) scroll = maxScroll;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();
        if (!list.isEmpty()) {
            int maxScroll = Math.max(0, list.size() - VISIBLE_ROWS);
            // Only the sign of the wheel delta counts, so each notch moves one row; a positive
            // delta (wheel up) moves toward the first listing.
            scroll -= (int) Math.signum(verticalAmount);
            if (scroll < 0) scroll = 0;
            if (scroll > maxScroll) scroll = maxScroll;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent evt, boolean doubleClick) {
        // Buttons get the click first, so pressing Withdraw or Price does not also change the
        // selection.
        if (super.mouseClicked(evt, doubleClick)) return true;
        double mouseX = evt.x();
        double mouseY = evt.y();

        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        int listX = left + 10;
        int listY = top + 25;
        int rowH = 18;

        List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();
        // Row i spans listY+i*18 to listY+i*18+18 inclusive; a click at top+65 gives i = 2 and
        // selects scroll+2, and a shared edge pixel goes to the upper row because the loop stops
        // at the first match.
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;
            int y = listY + i * rowH;
            if (mouseX >= listX && mouseX <= listX + W - 20 && mouseY >= y && mouseY <= y + rowH) {
                selected = idx;
                return true;
            }
        }
        // Clicks outside every row leave the current selection unchanged.
        return false;
    }

    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        // Translucent backdrop drawn before the widgets so the buttons appear over it.
        gg.fill(left, top, left + W, top + H, 0x66000000);
        gg.drawString(this.font, this.title, left + 10, top + 2, 0xFFFFFFFF, false);
        gg.drawString(this.font, Component.literal("Total: " + ClientMarketBoardData.getMyListings().size()), left + 170, top + 2, 0xFFFFFFFF, false);

        // A ConcurrentModificationException thrown while widgets render is swallowed, so the list,
        // status line and tooltip still draw this frame.
        try {
            super.render(gg, mouseX, mouseY, partialTick);
        } catch (ConcurrentModificationException ignored) {
        }

        int listX = left + 10;
        int listY = top + 25;
        int rowH = 18;

        ClientMarketBoardData.MyListingEntry hovered = null;
        List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();

        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;

            ClientMarketBoardData.MyListingEntry e = list.get(idx);
            int y = listY + i * rowH;

            boolean sel = (idx == selected);
            // The selected row gets a light highlight, every other row a faint dark band.
            gg.fill(listX, y, listX + W - 20, y + rowH, sel ? 0x55FFFFFF : 0x22000000);

            ItemStack st = e.stack();
            gg.renderItem(st, listX + 1, y + 1);

            String name = st.getHoverName().getString();
            if (st.getCount() > 1) name += " x" + st.getCount();
            // Names longer than 20 characters, count suffix included, are cut to 20 and end with
            // an ellipsis.
            if (name.length() > 20) name = name.substring(0, 20) + "\u2026";

            gg.drawString(this.font, Component.literal(name), listX + 22, y + 5, 0xFFFFFFFF, false);
            gg.drawString(this.font, Component.literal(e.price() + "\u2666"), listX + W - 70, y + 5, 0xFFFFFFFF, false);

            // Same hit box as mouseClicked, so the tooltip belongs to the row a click would
            // select.
            if (mouseX >= listX && mouseX <= listX + W - 20 && mouseY >= y && mouseY <= y + rowH) {
                hovered = e;
            }
        }

        String status = ClientMarketBoardData.getLastStatus();
        // A null or empty status draws nothing; the text is green when the last result was ok and
        // red otherwise.
        if (status != null && !status.isEmpty()) {
            int color = ClientMarketBoardData.getLastOk() ? 0xFF00FF00 : 0xFFFF5555;
            gg.drawString(this.font, Component.literal(status), left + 10, top + H - 35, color, false);
        }

        if (hovered != null && minecraft != null) {
            // Handed to the tooltip pass so it draws over the panel instead of under later rows.
            gg.setComponentTooltipForNextFrame(this.font,
                    Screen.getTooltipFromItem(minecraft, hovered.stack()),
                    mouseX, mouseY,
                    hovered.stack());
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Returns null when nothing is selected or the index no longer fits the current list.
     */
    private ClientMarketBoardData.MyListingEntry getSelectedEntry() {
        List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();
        if (selected >= 0 && selected < list.size()) return list.get(selected);
        return null;
    }

    /**
     * Same bounds check as getSelectedEntry, returning only the listing id.
     */
    private UUID getSelectedId() {
        List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();
        if (selected >= 0 && selected < list.size()) return list.get(selected).id();
        return null;
    }
}
