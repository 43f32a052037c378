// Stand-in for the game's StyledFormat: a score as its digits; the sidebar writes them red.
package net.minecraft.network.chat.numbers;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public record StyledFormat(ChatFormatting color) implements NumberFormat {
    public static final StyledFormat SIDEBAR_DEFAULT = new StyledFormat(ChatFormatting.RED);

    @Override
    public MutableComponent format(int number) {
        return Component.literal(Integer.toString(number)).withStyle(color);
    }
}
