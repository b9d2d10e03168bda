// Stand-in for Minecraft 1.21.11's DefaultedRegistry: ids to values, with a default for unknown ids.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class DefaultedRegistry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();
    private final Identifier defaultKey;
    private final Supplier<?> bootstrap;

    public DefaultedRegistry(Identifier defaultKey, Supplier<?> bootstrap) {
        this.defaultKey = defaultKey;
        this.bootstrap = bootstrap;
    }

    /**
     * A repeated id silently replaces the earlier entry here, and registering stays open forever;
     * Minecraft's registry throws on a duplicate key and refuses new entries once frozen.
     */
    public void register(Identifier id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
    }

    private Map<Identifier, T> entries() {
        if (byId.isEmpty()) bootstrap.get();
        return byId;
    }

    public Identifier getKey(T value) {
        entries();
        return byValue.getOrDefault(value, defaultKey);
    }

    public T getValue(Identifier id) {
        T v = id == null ? null : entries().get(id);
        return v != null ? v : entries().get(defaultKey);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(id == null ? null : entries().get(id));
    }

    public boolean containsKey(Identifier id) {
        return entries().containsKey(id);
    }
}
