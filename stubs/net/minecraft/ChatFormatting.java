/* Stand-in for Minecraft's chat colours (the game can't be had here); the chat lines print without colour. */
package net.minecraft;

public enum ChatFormatting {
    RED, YELLOW, GRAY
}
