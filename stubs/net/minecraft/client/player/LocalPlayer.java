/* Stand-in for Minecraft's local player (the game can't be had here): its system messages print as [chat] lines. */
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
}
