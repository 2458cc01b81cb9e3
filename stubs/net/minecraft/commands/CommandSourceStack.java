/* Stand-in for Minecraft's command source (the game can't be had here): who runs a command, and at what permission level. */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;
    private final MinecraftServer server;

    /** @param player null para la consola */
    public CommandSourceStack(ServerPlayer player, int permissionLevel, MinecraftServer server) {
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.server = server;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored here; in Minecraft, true also relays the message to
        // operators.
        Player.print(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        Player.print(message);
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }
}
