// Stand-in for Minecraft 1.21.11's PermissionProviderCheck: a command requirement on a permission check.
package net.minecraft.server.permissions;

import java.util.function.Predicate;

public record PermissionProviderCheck<T extends PermissionSetSupplier>(PermissionCheck test) implements Predicate<T> {
    @Override
    public boolean test(T source) { return test.check(source.permissions()); }
}
