// Stand-in for brigadier's CommandSyntaxException: input a parser could not read.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
