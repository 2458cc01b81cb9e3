/* Stand-in for Minecraft's packet type (the game can't be had here). */
package net.minecraft.network.protocol;

public interface Packet {
}
