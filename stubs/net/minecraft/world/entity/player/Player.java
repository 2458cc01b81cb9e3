/* Stand-in for Minecraft's player (the game can't be had here): a system message prints as [chat] lines, without colour codes. */
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;

public abstract class Player {

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        print(message);
    }

    public static void print(Component message) {
        for (String line : message.getString().split("\n")) {
            System.out.println("[chat] " + line.replaceAll("§.", ""));
        }
    }
}
