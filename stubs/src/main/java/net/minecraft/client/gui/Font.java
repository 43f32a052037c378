// Stand-in for the game's Font: every character is 6 pixels wide, a line 9 high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : net.minecraft.ChatFormatting.stripFormatting(text).length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int width) {
        return text.length() * CHAR_WIDTH <= width ? text : text.substring(0, Math.max(0, width / CHAR_WIDTH));
    }
}
