/* Stand-in for Forge's event bus (Forge can't be had here). */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    void post(Event event);
}
