// Stand-in for the game's text Style: a colour and bold/italic flags.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, boolean bold, boolean italic) {
    public static final Style EMPTY = new Style(null, false, false);

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> new Style(color, true, italic);
            case ITALIC -> new Style(color, bold, true);
            case RESET -> EMPTY;
            default -> f.isColor() ? new Style(f, bold, italic) : this;
        };
    }
}
