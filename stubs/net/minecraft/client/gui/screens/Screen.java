/* Stand-in for a Minecraft screen (the game can't be had here). */
package net.minecraft.client.gui.screens;

public class Screen {
}
