/* Stand-in for the dedicated server (the game can't be had here): its players and its queued work. */
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;

public class MinecraftServer extends BlockableEventLoop {
    private final PlayerList playerList = new PlayerList();

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }
}
