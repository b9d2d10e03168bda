// Stand-in for Minecraft 1.21.11's LevelBasedPermissionSet: the permissions of an operator level.
package net.minecraft.server.permissions;

public enum LevelBasedPermissionSet implements PermissionSet {
    ALL(PermissionLevel.ALL), GAMEMASTER(PermissionLevel.GAMEMASTERS);

    private final PermissionLevel level;

    LevelBasedPermissionSet(PermissionLevel level) {
        this.level = level;
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return permission instanceof Permission.HasCommandLevel p && level.isEqualOrHigherThan(p.level());
    }
}
