package zenlero.compat;

import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_1847;

/** Potion, effect list and color read off a stack; {@link #of} yields null for a stack with the
 *  empty potion and no custom effects. */
public record PotionContents(class_1842 potion, List<class_1293> effects, int color) {

    public static class_1799 createItemStack(class_1792 item, class_1842 potion) {
        return class_1844.method_8061(new class_1799(item), potion);
    }

    public static PotionContents of(class_1799 stack) {
        // Null or empty stacks give null before any potion data is read.
        if (stack == null || stack.method_7960()) return null;
        class_1842 potion = class_1844.method_8063(stack);
        List<class_1293> effects = class_1844.method_8068(stack);
        // Reference check on the empty potion; custom effects alone still produce contents.
        if (potion == class_1847.field_8984 && effects.isEmpty()) return null;
        // The stored effect list comes from a different call than the list checked above.
        return new PotionContents(potion, class_1844.method_8067(stack), class_1844.method_8064(stack));
    }

    public Iterable<class_1293> getAllEffects() {
        return effects;
    }

    public int getColor() {
        return color;
    }

    public boolean is(class_1842 other) {
        return potion == other;
    }
}
