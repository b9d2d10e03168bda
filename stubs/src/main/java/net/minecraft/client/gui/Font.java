// Stand-in for Minecraft 1.21.11's Font: a fixed 6-pixel advance per character, 9-pixel lines.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int n = Math.max(0, Math.min(text.length(), maxWidth / CHAR_WIDTH));
        return text.substring(0, n);
    }
}
