/* Stand-in for the game window (the game can't be had here): 854x480 pixels at GUI scale 2. */
package com.mojang.blaze3d.platform;

public class Window {

    /** getGuiScaledWidth */
    public int m_85445_() {
        // Fixed here. The game derives this from the current window width and GUI scale.
        return 427;
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return 240;
    }
}
