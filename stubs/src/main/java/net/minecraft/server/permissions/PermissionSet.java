// Stand-in for Minecraft 1.21.11's PermissionSet.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
