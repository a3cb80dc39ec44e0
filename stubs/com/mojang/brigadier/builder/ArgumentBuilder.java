// Stand-in for Brigadier's ArgumentBuilder: here each builder is also the node of the command tree it builds.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final Map<String, ArgumentBuilder<S, ?>> children = new LinkedHashMap<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    /** A child whose name is already taken merges its own children into the existing one. */
    public T then(ArgumentBuilder<S, ?> child) {
        ArgumentBuilder<S, ?> existing = children.get(child.getName());
        if (existing == null) {
            children.put(child.getName(), child);
        } else {
            child.children.values().forEach(existing::then);
            if (child.command != null) {
                existing.command = child.command;
            }
        }
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Collection<ArgumentBuilder<S, ?>> getChildren() {
        return children.values();
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean greedy() {
        return false;
    }

    protected abstract T getThis();

    public abstract String getName();

    /** The value this node reads from its text, or null when the text is not for it; throws when it is invalid. */
    public abstract Object parse(String text);

    public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder);
}
