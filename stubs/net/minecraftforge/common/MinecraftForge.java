/* Stand-in for Forge's game event bus (Forge can't be had here); the example gives each game a new one. */
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    public static IEventBus EVENT_BUS = new EventBus();
}
