// Part of the stand-in host: an event bus the host can replace by a fresh one when a new game starts.
package host;

import java.util.function.Consumer;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;

public final class ResettableBus implements IEventBus {
    private IEventBus bus = BusBuilder.builder().build();

    public void reset() { bus = BusBuilder.builder().build(); }

    @Override public void register(Object target) { bus.register(target); }
    @Override public <T extends Event> void addListener(Consumer<T> c) { bus.addListener(c); }
    @Override public <T extends Event> void addListener(Class<T> t, Consumer<T> c) { bus.addListener(t, c); }
    @Override public <T extends Event> void addListener(EventPriority p, Consumer<T> c) { bus.addListener(p, c); }
    @Override public <T extends Event> void addListener(EventPriority p, Class<T> t, Consumer<T> c) { bus.addListener(p, t, c); }
    @Override public <T extends Event> void addListener(EventPriority p, boolean r, Consumer<T> c) { bus.addListener(p, r, c); }
    @Override public <T extends Event> void addListener(EventPriority p, boolean r, Class<T> t, Consumer<T> c) { bus.addListener(p, r, t, c); }
    @Override public <T extends Event> void addListener(boolean r, Consumer<T> c) { bus.addListener(r, c); }
    @Override public <T extends Event> void addListener(boolean r, Class<T> t, Consumer<T> c) { bus.addListener(r, t, c); }
    @Override public void unregister(Object target) { bus.unregister(target); }
    @Override public <T extends Event> T post(T event) { return bus.post(event); }
    @Override public <T extends Event> T post(EventPriority p, T event) { return bus.post(p, event); }
    @Override public void start() { bus.start(); }
}
