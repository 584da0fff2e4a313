// Stand-in for Forge's EventBus: listener types resolved with typetools; a cancelled event skips later listeners.
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Lacks Forge's register for annotated handlers and the receiveCanceled overloads.
 */
public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, Class<?> type, Class<?> generic, Consumer<Event> action) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        add(EventPriority.NORMAL, null, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        add(priority, null, listener);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClass, Consumer<T> listener) {
        add(EventPriority.NORMAL, genericClass, listener);
    }

    @SuppressWarnings("unchecked")
    private void add(EventPriority priority, Class<?> generic, Consumer<?> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        listeners.add(new Listener(priority, type, generic, (Consumer<Event>) listener));
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            // Stops at the first cancel, where Forge still runs listeners registered to receive
            // cancelled events.
            if (event.isCanceled()) break;
            if (listener.type.isInstance(event) && (listener.generic == null
                    || event instanceof GenericEvent<?> generic && generic.getGenericType() == listener.generic)) {
                listener.action.accept(event);
            }
        }
        return event.isCanceled();
    }
}
