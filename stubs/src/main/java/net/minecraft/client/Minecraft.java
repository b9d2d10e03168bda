// Stand-in for Minecraft 1.21.11's Minecraft: the one client, its player, its open screen and its GUI size.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    /**
     * The GUI size is fixed here, unlike Minecraft, where it follows the window size and GUI
     * scale.
     */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    private static Minecraft instance;

    public LocalPlayer player;
    public Screen screen;
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
