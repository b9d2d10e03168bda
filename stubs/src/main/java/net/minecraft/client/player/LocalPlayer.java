// Stand-in for Minecraft 1.21.11's LocalPlayer: the client's player; its inventory is the synced one.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(String name, UUID uuid, Inventory inventory, ClientPacketListener connection) {
        super(name, uuid, inventory);
        this.connection = connection;
    }
}
