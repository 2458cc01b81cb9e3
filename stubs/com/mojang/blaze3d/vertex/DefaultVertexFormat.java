/* Stand-in for the game's vertex formats (the game can't be had here). */
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** POSITION_TEX */
    public static final VertexFormat f_85817_ = new VertexFormat();
}
