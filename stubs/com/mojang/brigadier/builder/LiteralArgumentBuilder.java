/* Stand-in for Brigadier (not served by any registry): a fixed word of a command. */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/**
 * This builder is itself the command node, with no build(), unlike Brigadier, whose builders build
 * a LiteralCommandNode.
 */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {

    private LiteralArgumentBuilder(String literal) {
        super(literal);
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public void parse(String word, CommandContext<S> context) throws CommandSyntaxException {
        if (!getName().equals(word)) throw new CommandSyntaxException("Unknown or incomplete command");
    }

    @Override
    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        builder.suggest(getName());
    }
}
