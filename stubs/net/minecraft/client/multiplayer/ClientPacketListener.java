/* Stand-in for the client's connection (the game can't be had here): a payload reaches the server's channel, sent by this player. */
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;

public class ClientPacketListener {
    private final ServerPlayer player;
    private final MinecraftServer server;

    public ClientPacketListener(ServerPlayer player, MinecraftServer server) {
        this.player = player;
        this.server = server;
    }

    /** send */
    public void m_104955_(Packet packet) {
        // Other packets are dropped here. The game sends every packet over the connection.
        if (packet instanceof ServerboundCustomPayloadPacket payload) {
            NetworkRegistry.deliver(Dist.DEDICATED_SERVER, payload.channel(), payload.data(), NetworkDirection.PLAY_TO_SERVER, player, server);
        }
    }
}
