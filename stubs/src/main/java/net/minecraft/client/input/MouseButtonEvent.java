// Stand-in for Minecraft 1.21.11's MouseButtonEvent: where a mouse button went down, and which.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() { return buttonInfo.button(); }
}
