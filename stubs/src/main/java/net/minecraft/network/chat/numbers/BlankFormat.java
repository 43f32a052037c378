// Stand-in for the game's BlankFormat: a score written as nothing.
package net.minecraft.network.chat.numbers;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class BlankFormat implements NumberFormat {
    public static final BlankFormat INSTANCE = new BlankFormat();

    private BlankFormat() {}

    @Override
    public MutableComponent format(int number) {
        return Component.empty();
    }
}
