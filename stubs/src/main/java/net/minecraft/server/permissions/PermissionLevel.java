// Stand-in for Minecraft 1.21.11's PermissionLevel: the five operator levels.
package net.minecraft.server.permissions;

public enum PermissionLevel {
    ALL, MODERATORS, GAMEMASTERS, ADMINS, OWNERS;

    public boolean isEqualOrHigherThan(PermissionLevel other) { return ordinal() >= other.ordinal(); }
}
