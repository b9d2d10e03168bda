// Stand-in for Minecraft 1.21.11's GuiEventListener: clicks and focus.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }

    void setFocused(boolean focused);

    boolean isFocused();
}
