package com.example.marketboard.hv;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Inventory helpers that only look at the non-equipment slots. Armor and offhand are never
 * counted, filled or taken from.
 */
public final class MarketBoardUtil {

    private MarketBoardUtil() {}

    // =========================
    // Currency checks (36 main slots)
    // =========================

    /** true if the main inventory holds at least count of the item */
    public static boolean hasItem(Player player, Item item, long count) {
        // Asking for zero or less is always satisfied.
        if (count <= 0) return true;
        long have = 0;
        for (ItemStack s : player.getInventory().getNonEquipmentItems()) {
            // Matching by item alone counts renamed or otherwise changed stacks too.
            if (!s.isEmpty() && s.is(item)) {
                // Summed as a long so large counts cannot overflow, and the scan stops once enough
                // is found.
                have += s.getCount();
                if (have >= count) return true;
            }
        }
        return false;
    }

    /** removes count of the item; false and nothing removed if not enough */
    public static boolean removeItems(Player player, Item item, int count) {
        if (count <= 0) return true;
        // Checked first, so a short inventory loses nothing, never part of the amount.
        if (!hasItem(player, item, count)) return false;
        int left = count;
        for (ItemStack s : player.getInventory().getNonEquipmentItems()) {
            if (left <= 0) break;
            if (s.isEmpty() || !s.is(item)) continue;
            int take = Math.min(left, s.getCount());
            // shrink changes the slot's stack in place, which is how items leave the inventory.
            s.shrink(take);
            left -= take;
        }
        return true;
    }

    // =========================
    // Inventory room
    // =========================

    /** true if count of the item fits in the main slots */
    public static boolean canFitItem(Player player, Item item, long count) {
        if (count <= 0) return true;
        ItemStack template = new ItemStack(item);
        // AIR has no stack to fit, so it reports no room.
        if (template.isEmpty()) return false;
        return roomFor(player, template, count) >= count;
    }

    /** true if the whole stack fits in the main slots */
    public static boolean canFullyInsertInventory(Player player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return true;
        return roomFor(player, stack, stack.getCount()) >= stack.getCount();
    }

    // room for stacks like template: partial matching stacks + empty slots (stops once enough)
    private static long roomFor(Player player, ItemStack template, long wanted) {
        // At least 1, so an item reporting 0 still counts some room per empty slot.
        int max = Math.max(1, template.getMaxStackSize());
        long room = 0;
        for (ItemStack s : player.getInventory().getNonEquipmentItems()) {
            if (s.isEmpty()) {
                // An empty slot holds a full stack. With room needed for 64 diamonds, one stack of
                // 60 plus three empty slots gives 4 + 192 = 196.
                room += max;
            } else if (ItemStack.isSameItemSameComponents(s, template)) {
                // Bounded by the smaller of the two max sizes, and never negative for overfull
                // stacks.
                room += Math.max(0, Math.min(max, s.getMaxStackSize()) - s.getCount());
            }
            // Stopping early means the result is only guaranteed to reach wanted, not the true
            // total room.
            if (room >= wanted) break;
        }
        return room;
    }

    // =========================
    // Giving items
    // =========================

    /** inserts what fits (matching stacks first, then empty slots); the given stack keeps the rest */
    public static boolean insertIntoInventory(Player player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return true;
        // Inventory.add shrinks the given stack by what it placed. Callers check isEmpty afterward
        // to find any leftover.
        return player.getInventory().add(stack);
    }

    /** inserts what fits, drops the rest at the player's feet */
    public static void giveOrDrop(Player player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        insertIntoInventory(player, stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    // =========================
    // Misc
    // =========================

    /** online player's name, else the first 8 chars of the id */
    public static String resolveSellerName(MinecraftServer server, UUID id) {
        if (id == null) return "?";
        if (server != null) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) return p.getName().getString();
        }
        // For an offline player, this is the first group of the UUID's text form.
        return id.toString().substring(0, 8);
    }

    /** permission level 2 (gamemaster) */
    public static boolean isOp2(ServerPlayer player) {
        // Null is treated as lacking the permission.
        return player != null && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }
}
