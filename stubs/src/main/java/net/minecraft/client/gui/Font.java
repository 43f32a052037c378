// Stand-in for the game's Font: every character is 6 pixels wide, a line 9 high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /**
     * Every character counts 6 pixels here, formatting codes stripped; the game's Font measures
     * each glyph, so its widths vary by character.
     */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : net.minecraft.ChatFormatting.stripFormatting(text).length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The text wrapped to lines no wider than width, broken at spaces where it can be. */
    public java.util.List<net.minecraft.util.FormattedCharSequence> split(Component text, int width) {
        java.util.List<net.minecraft.util.FormattedCharSequence> lines = new java.util.ArrayList<>();
        String rest = text.getString();
        while (width(rest) > width && rest.length() > 1) {
            int cut = 1;
            while (cut < rest.length() && width(rest.substring(0, cut + 1)) <= width) cut++;
            int space = rest.lastIndexOf(' ', cut);
            if (space > 0) cut = space;
            lines.add(net.minecraft.util.FormattedCharSequence.forward(rest.substring(0, cut), net.minecraft.network.chat.Style.EMPTY));
            rest = rest.substring(cut).stripLeading();
        }
        lines.add(net.minecraft.util.FormattedCharSequence.forward(rest, net.minecraft.network.chat.Style.EMPTY));
        return lines;
    }

    public String plainSubstrByWidth(String text, int width) {
        return text.length() * CHAR_WIDTH <= width ? text : text.substring(0, Math.max(0, width / CHAR_WIDTH));
    }
}
