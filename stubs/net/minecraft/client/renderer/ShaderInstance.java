/* Stand-in for a Minecraft shader (the game can't be had here): there is no GPU. */
package net.minecraft.client.renderer;

public class ShaderInstance {
}
