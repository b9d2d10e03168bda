// Stand-in for Minecraft 1.21.11's PermissionSetSupplier.
package net.minecraft.server.permissions;

public interface PermissionSetSupplier {
    PermissionSet permissions();
}
