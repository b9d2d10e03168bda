// Stand-in for Minecraft 1.21.11's Item: an id, a display name, a max stack size and a max damage.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    final String name;
    final int maxStackSize;
    final int maxDamage;

    Item(String name, int maxStackSize, int maxDamage) {
        this.name = name;
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
    }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
