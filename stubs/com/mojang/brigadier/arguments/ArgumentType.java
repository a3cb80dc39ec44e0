// Stand-in for Brigadier's ArgumentType: turns the typed text of one argument into its value.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** Parses one token (or, for a greedy type, the rest of the line); throws when it is not valid. */
    T parse(String text);

    /** True when the argument takes the rest of the line rather than one space-separated token. */
    default boolean greedy() {
        return false;
    }
}
