// Stand-in for the game's ItemStack: an item and a count.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.LivingEntity;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** The stack's own value of the component, else its item's. */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return components.containsKey(type) ? (T) components.get(type) : isEmpty() ? null : item.components().get(type);
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }
    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public boolean is(Item other) { return getItem() == other; }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }
    public SwingAnimationType getAttackAnimation() { return SwingAnimationType.WHACK; }
    public int getUseDuration(LivingEntity user) { return isEmpty() ? 0 : item.getUseDuration(this, user); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
