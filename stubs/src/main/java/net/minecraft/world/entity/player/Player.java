// Stand-in for Minecraft 1.21.11's Player: a name, an id, an inventory, and the messages it was sent.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public abstract class Player {
    private final String name;
    private final UUID uuid;
    private final Inventory inventory;
    /** What reached this player: chat lines, and "[action bar] ..." lines; the host prints them. */
    public final List<String> messages = new ArrayList<>();
    /** Stacks this player dropped into the world. */
    public final List<ItemEntity> dropped = new ArrayList<>();

    protected Player(String name, UUID uuid, Inventory inventory) {
        this.name = name;
        this.uuid = uuid;
        this.inventory = inventory;
    }

    public Inventory getInventory() { return inventory; }

    public UUID getUUID() { return uuid; }

    public Component getName() { return Component.literal(name); }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(stack.copy());
        stack.setCount(0);
        dropped.add(e);
        return e;
    }

    /**
     * This records the text in messages rather than sending it to a client.
     */
    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
    }

    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(overlay ? "[action bar] " + message.getString() : message.getString());
    }
}
