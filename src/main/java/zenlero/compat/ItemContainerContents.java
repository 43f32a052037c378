package zenlero.compat;

import net.minecraft.class_1262;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2487;

/** Wraps a stack's block-entity tag when it holds an "Items" list. */
public final class ItemContainerContents {

    private final class_2487 tag;

    private ItemContainerContents(class_2487 tag) {
        this.tag = tag;
    }

    /**
     * Null when the stack has no block-entity tag or its Items entry is not a list, so callers
     * must check.
     */
    public static ItemContainerContents of(class_1799 stack) {
        class_2487 tag = class_1747.method_38072(stack);
        // 9 is the NBT list tag type
        return tag == null || !tag.method_10573("Items", 9) ? null : new ItemContainerContents(tag);
    }

    /**
     * Fills the given list in place rather than returning a new one.
     */
    public void copyInto(class_2371<class_1799> out) {
        class_1262.method_5429(tag, out);
    }
}
