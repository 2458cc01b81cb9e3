/* Stand-in for Minecraft's client-to-server custom payload packet (the game can't be had here). */
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public record ServerboundCustomPayloadPacket(ResourceLocation channel, FriendlyByteBuf data) implements Packet {
}
