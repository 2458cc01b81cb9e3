/* Stand-in for Minecraft's chat text (the game can't be had here): a literal text; "§" codes and "\n" stay in it. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component m_237113_(String text) {
        return new Component(text);
    }

    /** El color no se muestra: las líneas [chat] van sin color. */
    public Component m_130940_(ChatFormatting style) {
        return this;
    }

    public String getString() {
        return text;
    }
}
