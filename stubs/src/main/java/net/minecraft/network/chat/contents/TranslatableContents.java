// Stand-in for the game's TranslatableContents: a translation key and its arguments.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    public String getKey() { return key; }
    public Object[] getArgs() { return args; }
}
