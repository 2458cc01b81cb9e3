/* Stand-in for the game's vertex format (the game can't be had here). */
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { QUADS }
}
