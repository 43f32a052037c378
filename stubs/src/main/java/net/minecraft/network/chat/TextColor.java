// Stand-in for the game's TextColor: a text colour, written as its format name or as #RRGGBB.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public record TextColor(int value) {
    public String serialize() {
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.isColor() && f.getColor() == value) return f.name().toLowerCase(Locale.ROOT);
        }
        return String.format(Locale.ROOT, "#%06X", value);
    }
}
