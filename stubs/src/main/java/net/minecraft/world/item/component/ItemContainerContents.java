// Stand-in for the game's ItemContainerContents: the stacks a container item holds.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack s : items) copy.add(s.copy());
        return new ItemContainerContents(copy);
    }

    /** Copies the stacks into the list, slot by slot, as far as it reaches. */
    public void copyInto(NonNullList<ItemStack> out) {
        for (int i = 0; i < out.size() && i < items.size(); i++) out.set(i, items.get(i).copy());
    }
}
