/* Stand-in for the game's render state (the game can't be had here): there is no GPU; only the bound texture is kept. */
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    private static final int[] SHADER_TEXTURES = new int[12];

    /**
     * The blend, colour and shader calls do nothing here. In the game they change the render
     * state.
     */
    public static void enableBlend() {}
    public static void defaultBlendFunc() {}
    public static void disableBlend() {}
    public static void setShaderColor(float red, float green, float blue, float alpha) {}
    public static void setShader(Supplier<ShaderInstance> shader) {}

    public static void setShaderTexture(int unit, int texture) {
        SHADER_TEXTURES[unit] = texture;
    }

    public static int getShaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }
}
