/* Stand-in for Minecraft's player on the server (the game can't be had here). */
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** La conexión con su cliente. */
    public final ServerGamePacketListenerImpl f_8906_;
    private final String name;

    /** @param client el cliente de este proceso que juega como él, o null si no hay */
    public ServerPlayer(String name, Minecraft client) {
        this.name = name;
        this.f_8906_ = new ServerGamePacketListenerImpl(client);
    }

    /** getUUID: el de un jugador sin cuenta, a partir del nombre. */
    public UUID m_20148_() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** getName */
    public Component m_7755_() {
        return Component.m_237113_(name);
    }
}
