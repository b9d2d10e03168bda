// Stand-in for Minecraft 1.21.11's GuiGraphics: draws into an image and records the text it drew,
// with positions, so the host can print and save what a screen shows.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record DrawnText(int x, int y, String text, int color) {}

    public final BufferedImage image;
    public final List<DrawnText> texts = new ArrayList<>();
    private final Graphics2D g;

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
        g.setColor(new Color(0x202020));
        g.fillRect(0, 0, width, height);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * The font and drop-shadow arguments are ignored in this stub, which draws with an AWT
     * monospaced font, unlike Minecraft, which uses the given font and shadow.
     */
    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        String s = text.getString();
        texts.add(new DrawnText(x, y, s, color));
        g.setColor(new Color(color | 0xFF000000, true));
        g.drawString(s, x, y + 8);
    }

    /** Items are drawn as a coloured square with the item's initial. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | (id.hashCode() & 0x7F7F7F) | 0x404040);
        g.setColor(Color.BLACK);
        g.drawString(id.getPath().substring(0, 1).toUpperCase(), x + 5, y + 12);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() > 1) drawString(font, Component.literal(String.valueOf(stack.getCount())), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9, 0xFFFFFFFF, true);
    }

    /**
     * The pipeline and sprite are ignored in this stub, which draws a grey framed box, unlike
     * Minecraft, which draws the named sprite texture.
     */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        fill(x, y, x + width, y + height, 0xFF8B8B8B);
        fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF373737);
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        texts.add(new DrawnText(x, y, "[tooltip] " + stack.getHoverName().getString(), 0xFFFFFFFF));
    }

    /**
     * Tooltips are only recorded as text in this stub, not drawn, unlike Minecraft, which draws
     * them after the frame.
     */
    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y, ItemStack stack) {
        for (Component line : lines) texts.add(new DrawnText(x, y, "[tooltip] " + line.getString(), 0xFFFFFFFF));
    }
}
