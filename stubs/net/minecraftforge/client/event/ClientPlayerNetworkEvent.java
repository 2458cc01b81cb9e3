/* Stand-in for Forge's client login and logout events (Forge can't be had here). */
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {}

    public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
