// Stand-in for Minecraft 1.21.11's Permission: a permission that a command level grants.
package net.minecraft.server.permissions;

public interface Permission {
    record HasCommandLevel(PermissionLevel level) implements Permission {}
}
