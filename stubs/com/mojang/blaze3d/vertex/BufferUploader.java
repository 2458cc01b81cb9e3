/*
 * Stand-in for the game's draw call (the game can't be had here): there is no GPU, so a quad is
 * printed as a [screen] line when what is on screen changes, and "[screen] cleared" on the first
 * frame that draws nothing after one that did.
 */
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.math.BigDecimal;

public class BufferUploader {
    private static String shown;
    private static boolean drawn;

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] v : buffer.vertices()) {
            minX = Math.min(minX, v[0]);
            minY = Math.min(minY, v[1]);
            maxX = Math.max(maxX, v[0]);
            maxY = Math.max(maxY, v[1]);
        }
        float[] topLeft = null, bottomRight = null;
        for (float[] v : buffer.vertices()) {
            if (v[0] == minX && v[1] == minY) topLeft = v;
            if (v[0] == maxX && v[1] == maxY) bottomRight = v;
        }
        String line = "[screen] texture " + RenderSystem.getShaderTexture(0)
                + " at " + number(minX) + "," + number(minY)
                + " size " + number(maxX - minX) + "x" + number(maxY - minY)
                + " uv " + number(topLeft[2]) + "," + number(topLeft[3]) + "-" + number(bottomRight[2]) + "," + number(bottomRight[3]);
        drawn = true;
        if (!line.equals(shown)) {
            System.out.println(line);
            shown = line;
        }
    }

    /** El juego lo llama al acabar cada frame. */
    public static void endFrame() {
        // This method is not in the game's BufferUploader. Game.frame calls it after each frame's
        // overlays.
        if (!drawn && shown != null) {
            System.out.println("[screen] cleared");
            shown = null;
        }
        drawn = false;
    }

    /** Hasta tres decimales, sin ceros de más: 163, 0.5, 0.125. */
    private static String number(float value) {
        return BigDecimal.valueOf(Math.round(value * 1000) / 1000.0).stripTrailingZeros().toPlainString();
    }
}
