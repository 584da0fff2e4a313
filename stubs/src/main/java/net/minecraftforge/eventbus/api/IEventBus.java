// Stand-in for Forge's IEventBus: listeners found by their event type, run by priority.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClass, Consumer<T> listener);

    /** Returns true when a listener cancelled the event. */
    boolean post(Event event);
}
