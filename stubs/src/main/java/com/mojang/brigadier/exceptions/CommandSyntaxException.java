// Stand-in for brigadier's CommandSyntaxException: bad input, with where in the input it was found.
// The texts are the ones the game gives brigadier's errors.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    /** An error with no place in the input. */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** An error at the reader's cursor. */
    public CommandSyntaxException(String message, StringReader reader) {
        this(message, reader.getString(), reader.getCursor());
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() { return getMessage(); }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
}
