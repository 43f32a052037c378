// Stand-in for brigadier's CommandDispatcher: the command tree, and running typed commands on it.
// Errors carry the texts the game gives them.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";

    private final CommandNode<S> root = new CommandNode<>(null, source -> true) {
        @Override public String getName() { return ""; }
        @Override public boolean parse(StringReader reader, Map<String, Object> arguments) { return false; }
    };

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Follows the input word by word down the nodes the source may use, then runs the command reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                }
                reader.skip();
            }
            int start = reader.getCursor();
            CommandNode<S> next = null;
            // This stub takes the first usable child that parses, and an error thrown by a child's
            // parse ends the search at once; brigadier tries every child, keeps the errors, and
            // prefers a literal that matches the next word.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                if (child.parse(reader, arguments)) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                reader.setCursor(start);
                throw new CommandSyntaxException(node == root ? UNKNOWN : "Incorrect argument for command", reader);
            }
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException(UNKNOWN, reader);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
