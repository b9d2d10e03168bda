// Stand-in for Minecraft 1.21.11's MouseHandler: the host's clicks are press-and-release at once.
package net.minecraft.client;

public class MouseHandler {
    boolean leftPressed;

    public boolean isLeftPressed() { return leftPressed; }
}
