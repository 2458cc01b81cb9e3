/* Stand-in for Forge's event base class (Forge can't be had here). */
package net.minecraftforge.eventbus.api;

public class Event {
}
