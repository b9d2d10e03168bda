package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import host.Host;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;

/** Starts the stand-in host with the mod for each test and drives it as a player would. */
abstract class HostTestBase {
    protected Host host;

    /**
     * Each test builds its own Host from the mod's entry class name.
     */
    @BeforeEach
    void startHost() throws Exception {
        host = new Host(MarketBoardMod.class.getName());
    }

    /**
     * Ticks once after login so the join is processed before the test acts.
     */
    protected ServerPlayer login(String name) {
        ServerPlayer p = host.login(name, false);
        host.tick();
        return p;
    }

    /**
     * Same as login but with the second flag set. Tests that run marketboardplus currency commands
     * log in through this one.
     */
    protected ServerPlayer loginOp(String name) {
        ServerPlayer p = host.login(name, true);
        host.tick();
        return p;
    }

    /** Runs a command (without the slash) as the client's player, then ticks the client. */
    protected int run(String command) {
        // The result is the command's return value; the tests read 1 as accepted and 0 as refused.
        int r = host.command(command);
        host.tick();
        return r;
    }

    protected void give(Player p, Item item, int count) {
        p.getInventory().add(new ItemStack(item, count));
    }

    /**
     * Sums every non-equipment slot, so split stacks add up: 64 in one slot and 3 in another count
     * as 67.
     */
    protected int count(Player p, Item item) {
        int n = 0;
        for (ItemStack s : p.getInventory().getNonEquipmentItems()) {
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    protected Screen screen() {
        return host.minecraft.screen;
    }

    protected String title() {
        return screen() == null ? null : screen().getTitle().getString();
    }

    /**
     * The first child whose label matches exactly wins. Returns null when none matches, and
     * callers assert on that.
     */
    private <T extends AbstractWidget> T widget(Class<T> type, String label) {
        for (var l : screen().children()) {
            if (type.isInstance(l) && type.cast(l).getMessage().getString().equals(label)) return type.cast(l);
        }
        return null;
    }

    protected Button button(String label) {
        host.render(); // labels that follow the data are set while drawing
        Button b = widget(Button.class, label);
        assertNotNull(b, "no button '" + label + "' on " + title());
        return b;
    }

    /** Clicks the button with this label, then ticks the client. */
    protected void press(String label) {
        Button b = button(label);
        // Clicks one pixel inside the top-left corner, so the point falls within the widget's
        // bounds.
        click(b.getX() + 1, b.getY() + 1);
    }

    /** Clicks the text box with this label and types the text into it. */
    protected void type(String boxLabel, String text) {
        EditBox box = widget(EditBox.class, boxLabel);
        assertNotNull(box, "no box '" + boxLabel + "' on " + title());
        click(box.getX() + 1, box.getY() + 1);
        host.type(text);
        host.tick();
    }

    protected void click(int x, int y) {
        host.click(x, y, false);
        host.tick();
    }

    protected void doubleClick(int x, int y) {
        host.click(x, y, true);
        host.tick();
    }

    /** The lines of text the open screen draws, in drawing order. */
    protected List<String> drawn() {
        return host.render().texts.stream().map(t -> t.text()).collect(Collectors.toList());
    }

    /**
     * Returns null when the player has received no messages yet.
     */
    protected String lastMessage(Player p) {
        return p.messages.isEmpty() ? null : p.messages.get(p.messages.size() - 1);
    }
}
