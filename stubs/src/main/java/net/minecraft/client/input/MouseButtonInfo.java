// Stand-in for Minecraft 1.21.11's MouseButtonInfo.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {}
