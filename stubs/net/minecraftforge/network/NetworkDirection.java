/* Stand-in for Forge's packet direction (Forge can't be had here). */
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
