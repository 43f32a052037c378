// Stand-in for the game's NumberFormat: how a score is written on the scoreboard.
package net.minecraft.network.chat.numbers;

import net.minecraft.network.chat.MutableComponent;

public interface NumberFormat {
    MutableComponent format(int number);
}
