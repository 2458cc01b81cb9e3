/* Stand-in for Minecraft's game renderer (the game can't be had here). */
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance();

    /** getPositionTexShader */
    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }
}
