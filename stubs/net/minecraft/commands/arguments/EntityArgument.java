/* Stand-in for Minecraft's player argument (the game can't be had here): a player's name or @a, against the server's online players. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {

    /** players() */
    public static EntityArgument m_91470_() {
        return new EntityArgument();
    }

    /** getPlayers */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        List<ServerPlayer> players = context.getSource().m_81377_().m_6846_().players.stream()
                .filter(p -> "@a".equals(selector) || p.m_7755_().getString().equalsIgnoreCase(selector))
                .toList();
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players;
    }

    @Override
    public String parse(String word) {
        return word;
    }
}
