// Stand-in for Minecraft 1.21.11's Inventory: the 36 main slots (0-8 hotbar, 9-35 the grid).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;

    private final List<ItemStack> items = new ArrayList<>();

    public Inventory() {
        for (int i = 0; i < INVENTORY_SIZE; i++) items.add(ItemStack.EMPTY);
    }

    /**
     * Counts only the 36 main slots; Minecraft's inventory also reports its four armour slots and
     * the offhand, 41 in all.
     */
    public int getContainerSize() { return INVENTORY_SIZE; }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    public List<ItemStack> getNonEquipmentItems() { return items; }

    /** Merges into stacks of the same item first, then fills empty slots; shrinks the given stack. */
    public boolean add(ItemStack stack) {
        for (ItemStack s : items) {
            if (stack.isEmpty()) break;
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                if (move > 0) {
                    s.grow(move);
                    stack.shrink(move);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) items.set(i, stack.split(stack.getMaxStackSize()));
        }
        return stack.isEmpty();
    }
}
