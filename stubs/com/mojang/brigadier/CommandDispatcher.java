/*
 * Stand-in for Brigadier (not served by any registry): holds the registered command trees, runs a
 * typed line through them and offers completions for the word being typed.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** @return true si una de las raíces registradas se llama así */
    public boolean hasCommand(String name) {
        // This method is not in Brigadier. Game.type uses it to pick the client or server
        // dispatcher.
        return root.getChildren().stream().anyMatch(child -> child.getName().equals(name));
    }

    /** Ejecuta una línea sin la barra inicial, p. ej. "mediac show a.png 5". */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        // Here a run of spaces splits like a single space. Brigadier reads exactly one space
        // between arguments.
        ArgumentBuilder<S, ?> node = walk(input.trim().split(" +"), source, context);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(context);
    }

    /** Las palabras que completan la última palabra de la línea, en orden alfabético. */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        String[] words = input.stripLeading().split(" +", -1);
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = walk(Arrays.copyOf(words, words.length - 1), source, context);
        SuggestionsBuilder builder = new SuggestionsBuilder(words[words.length - 1]);
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (child.canUse(source)) child.listSuggestions(context, builder);
        }
        return List.copyOf(new TreeSet<>(builder.buildFuture().join().getList()));
    }

    private ArgumentBuilder<S, ?> walk(String[] words, S source, CommandContext<S> context) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException refusal = new CommandSyntaxException(
                    node == root ? "Unknown or incomplete command" : "Incorrect argument for command: " + word);
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                try {
                    child.parse(word, context);
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    refusal = e;
                }
            }
            if (next == null) throw refusal;
            node = next;
        }
        return node;
    }
}
