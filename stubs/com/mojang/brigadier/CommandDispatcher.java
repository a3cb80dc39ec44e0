// Stand-in for Brigadier's CommandDispatcher: holds the command tree, runs typed lines through it and
// completes partial ones.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";

    /**
     * The root is an empty-named literal here, where Brigadier uses a dedicated RootCommandNode.
     */
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** Registering a literal whose name is taken merges its children into the existing node. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs the deepest command that the whole line reaches; throws IllegalArgumentException otherwise. */
    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        Failure failure = new Failure();
        Command<S> command = parse(root, input, 0, source, arguments, failure);
        if (command == null) {
            // An unparsable line throws an unchecked IllegalArgumentException here, unlike
            // Brigadier, whose execute throws the checked CommandSyntaxException.
            throw new IllegalArgumentException(failure.message + ": " + input + "<--[HERE]");
        }
        return command.run(new CommandContext<>(source, input, arguments));
    }

    /** The completions for the token under the cursor at the end of the partial line. */
    public List<String> complete(String input, S source) {
        List<String> result = new ArrayList<>();
        complete(root, input, 0, source, new HashMap<>(), result);
        return result;
    }

    private Command<S> parse(ArgumentBuilder<S, ?> node, String input, int start, S source,
                             Map<String, Object> arguments, Failure failure) {
        if (start >= input.length()) {
            if (node.getCommand() == null) {
                failure.note(start, UNKNOWN);
            }
            return node.getCommand();
        }
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            int end = child.greedy() ? input.length() : tokenEnd(input, start);
            Object value;
            try {
                value = child.parse(input.substring(start, end));
            } catch (RuntimeException exception) {
                failure.note(start, "Incorrect argument for command (" + exception.getMessage() + ")");
                continue;
            }
            if (value == null) {
                continue;
            }
            if (child instanceof RequiredArgumentBuilder) {
                arguments.put(child.getName(), value);
            }
            Command<S> command = parse(child, input, Math.min(end + 1, input.length()), source, arguments, failure);
            if (command != null) {
                return command;
            }
        }
        failure.note(start, UNKNOWN);
        return null;
    }

    private void complete(ArgumentBuilder<S, ?> node, String input, int start, S source,
                          Map<String, Object> arguments, List<String> result) {
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            int end = child.greedy() ? input.length() : tokenEnd(input, start);
            if (end == input.length()) {
                CommandContext<S> context = new CommandContext<>(source, input, arguments);
                result.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
                continue;
            }
            Object value;
            try {
                value = child.parse(input.substring(start, end));
            } catch (RuntimeException exception) {
                continue;
            }
            if (value != null) {
                if (child instanceof RequiredArgumentBuilder) {
                    arguments.put(child.getName(), value);
                }
                complete(child, input, end + 1, source, arguments, result);
            }
        }
    }

    private static int tokenEnd(String input, int start) {
        int space = input.indexOf(' ', start);
        return space < 0 ? input.length() : space;
    }

    /** The error at the furthest point that parsing reached; the first one noted there wins. */
    private static final class Failure {
        private int at = -1;
        private String message;

        private void note(int position, String text) {
            if (position > at) {
                at = position;
                message = text;
            }
        }
    }
}
