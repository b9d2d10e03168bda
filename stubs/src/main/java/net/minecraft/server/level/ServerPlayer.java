// Stand-in for Minecraft 1.21.11's ServerPlayer: a player on the stand-in server.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final ServerLevel level;
    private final PermissionSet permissions;

    public ServerPlayer(ServerLevel level, String name, UUID uuid, Inventory inventory, PermissionSet permissions) {
        super(name, uuid, inventory);
        this.level = level;
        this.permissions = permissions;
    }

    public ServerLevel level() { return level; }

    public PermissionSet permissions() { return permissions; }
}
