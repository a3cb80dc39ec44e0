// Stand-in for NeoForge's event bus: listeners by event type, resolved from the listener itself with
// typetools; the host posts events to them.
package net.neoforged.bus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public final class IEventBus {
    private final List<Map.Entry<Class<?>, Consumer<Object>>> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class) {
            throw new IllegalArgumentException("Cannot tell which event " + listener + " listens to");
        }
        listeners.add(Map.entry(type, (Consumer<Object>) listener));
    }

    /** Hands the event to every listener of its type, in the order they were added. */
    public void post(Object event) {
        for (Map.Entry<Class<?>, Consumer<Object>> listener : List.copyOf(listeners)) {
            if (listener.getKey().isInstance(event)) {
                listener.getValue().accept(event);
            }
        }
    }

    /** Drops every listener, so a server started again in the same JVM starts with an empty bus. */
    public void clear() {
        listeners.clear();
    }
}
