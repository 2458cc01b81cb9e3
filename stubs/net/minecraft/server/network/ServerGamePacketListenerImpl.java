/* Stand-in for a player's connection on the server (the game can't be had here): a payload reaches the client's channel. */
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    private final Minecraft client;

    public ServerGamePacketListenerImpl(Minecraft client) {
        this.client = client;
    }

    /** send: a un jugador sin cliente en este proceso no le llega nada. */
    public void m_9829_(Packet packet) {
        // Any packet other than a custom payload is dropped here.
        if (client != null && packet instanceof ClientboundCustomPayloadPacket payload) {
            NetworkRegistry.deliver(Dist.CLIENT, payload.channel(), payload.data(), NetworkDirection.PLAY_TO_CLIENT, null, client);
        }
    }
}
