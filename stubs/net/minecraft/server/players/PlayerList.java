/* Stand-in for Minecraft's list of online players (the game can't be had here). */
package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    public final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /** getPlayerCount */
    public int m_11309_() {
        return players.size();
    }
}
