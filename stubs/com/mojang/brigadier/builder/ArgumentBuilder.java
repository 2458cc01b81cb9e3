/*
 * Stand-in for Brigadier (not served by any registry): the common part of both builders. Here a
 * builder is itself a node of the command tree that CommandDispatcher walks.
 */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final String name;
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected ArgumentBuilder(String name) {
        this.name = name;
    }

    protected abstract T getThis();

    /**
     * Two children with the same name are both kept here. Brigadier merges them into one node.
     */
    public T then(ArgumentBuilder<S, ?> child) {
        // Los literales van antes que los argumentos: una palabra que nombra un literal lo elige.
        if (child instanceof LiteralArgumentBuilder) children.add(0, child);
        else children.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public String getName() {
        return name;
    }

    public List<ArgumentBuilder<S, ?>> getChildren() {
        return children;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** Lee una palabra para este nodo y la deja en el contexto, o la rechaza. */
    public abstract void parse(String word, CommandContext<S> context) throws CommandSyntaxException;

    /** Añade lo que este nodo sugiere para la palabra que se está escribiendo. */
    public abstract void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException;
}
