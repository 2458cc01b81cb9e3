/* Stand-in for the game's OpenGL state (the game can't be had here): there is no GPU, so nothing is done. */
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /**
     * Does nothing here, unlike the game, which binds the texture through OpenGL.
     */
    public static void _bindTexture(int texture) {}
    public static void _texParameter(int target, int name, int value) {}
}
