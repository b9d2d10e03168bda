// Stand-in for Minecraft 1.21.11's Items: the items the mod names, plus a few for players to hold.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Items {
    public static final Item AIR = register("air", 64, 0);
    public static final Item DIAMOND = register("diamond", 64, 0);
    public static final Item EMERALD = register("emerald", 64, 0);
    public static final Item GOLD_INGOT = register("gold_ingot", 64, 0);
    public static final Item IRON_INGOT = register("iron_ingot", 64, 0);
    public static final Item ENCHANTED_BOOK = register("enchanted_book", 1, 0);
    public static final Item OAK_LOG = register("oak_log", 64, 0);
    public static final Item STONE = register("stone", 64, 0);
    public static final Item ENDER_PEARL = register("ender_pearl", 16, 0);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1, 1561);

    /**
     * Display names are built by capitalising each word of the path, so "gold_ingot" gives "Gold
     * Ingot"; Minecraft takes item names from translation keys instead.
     */
    private static Item register(String path, int maxStackSize, int maxDamage) {
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        Item item = new Item(name.toString(), maxStackSize, maxDamage);
        BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), item);
        return item;
    }
}
