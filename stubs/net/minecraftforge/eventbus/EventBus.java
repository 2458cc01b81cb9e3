/*
 * Stand-in for Forge's event bus (Forge can't be had here). Forge reads the event type from the
 * listener; here each event is offered to every listener, and one whose method-reference cast
 * refuses the event is skipped. Such a cast fails in this frame (the lambda's own frame is
 * hidden), while a ClassCastException thrown inside the listener has the listener's frame on top.
 */
package net.minecraftforge.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add((Consumer<Event>) listener);
    }

    @Override
    public void post(Event event) {
        for (Consumer<Event> listener : listeners) {
            try {
                listener.accept(event);
            } catch (ClassCastException e) {
                if (!EventBus.class.getName().equals(e.getStackTrace()[0].getClassName())) throw e;
            }
        }
    }
}
