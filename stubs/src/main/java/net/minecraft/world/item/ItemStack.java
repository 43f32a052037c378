// Stand-in for the game's ItemStack: an item and a count.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/**
 * Pairs an item and a count with the stack's own data components, which get lays over the item's
 * defaults; a null or air item, or a count of 0 or less, reads as empty.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    /** A stack as {"id": ..., "count": ...}; the stand-in leaves its data components out. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) return DataResult.error(() -> "Item must not be minecraft:air");
            Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("id"), ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
            map.put(ops.createString("count"), ops.createNumeric(stack.getCount()));
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.get(input, "id").flatMap(ops::getStringValue).flatMap(id -> {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
                if (item == null || item == Items.AIR) return DataResult.error(() -> "Unknown item: " + id);
                // Any count is read as given in this stub, while the game's codec accepts only 1
                // to 99.
                int count = ops.get(input, "count").flatMap(ops::getNumberValue).result().map(Number::intValue).orElse(1);
                return DataResult.success(new ItemStack(item, count));
            });
        }
    };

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
    /** Sets the stack's own value; returns the old one. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        components.put(type, value);
        return old;
    }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }
    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }
    public boolean is(net.minecraft.tags.TagKey<Item> tag) { return !isEmpty() && net.minecraft.tags.ItemTags.has(tag, item); }
    public net.minecraft.world.item.enchantment.ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
    }
    public void enchant(net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment, int level) {
        set(DataComponents.ENCHANTMENTS, getEnchantments().with(enchantment, level));
    }
    /** Wears down: it has a durability and isn't unbreakable. */
    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE); }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }
    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }
    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public boolean is(Item other) { return getItem() == other; }
    public ItemStack copyWithCount(int n) {
        ItemStack copy = copy();
        if (!copy.isEmpty()) copy.setCount(n);
        return copy;
    }
    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }
    /**
     * Always WHACK in this stub, spears included, while in the game a spear's swing is a stab.
     */
    public SwingAnimationType getAttackAnimation() { return SwingAnimationType.WHACK; }
    public int getUseDuration(LivingEntity user) { return isEmpty() ? 0 : item.getUseDuration(this, user); }

    /** How the item is held in use: food is eaten, potions drunk, shields raised. */
    public ItemUseAnimation getUseAnimation() {
        // Gives only EAT, DRINK, BLOCK or NONE here, so a spear in use reads NONE, unlike the
        // game.
        return has(DataComponents.FOOD) ? ItemUseAnimation.EAT : has(DataComponents.POTION_CONTENTS) ? ItemUseAnimation.DRINK
                : has(DataComponents.BLOCKS_ATTACKS) ? ItemUseAnimation.BLOCK : ItemUseAnimation.NONE;
    }

    /** The item's name, from its id: "minecraft:diamond_sword" reads "Diamond Sword". */
    public net.minecraft.network.chat.Component getHoverName() {
        StringBuilder name = new StringBuilder();
        // Ignores any custom name, which the game shows first, and the item's translated name.
        for (String word : BuiltInRegistries.ITEM.getKey(getItem()).getPath().split("_")) {
            if (!word.isEmpty()) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return net.minecraft.network.chat.Component.literal(name.toString());
    }

    /** The tooltip: the name, the enchantments, and with advanced tooltips the durability; then Fabric's tooltip callback. */
    public java.util.List<net.minecraft.network.chat.Component> getTooltipLines(Item.TooltipContext context,
            net.minecraft.world.entity.player.Player player, TooltipFlag flag) {
        // Leaves out the attribute lines the game lists, such as attack damage and armor.
        java.util.List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
        lines.add(getHoverName());
        for (net.minecraft.world.item.enchantment.ItemEnchantments e : new net.minecraft.world.item.enchantment.ItemEnchantments[] {
                getEnchantments(), get(DataComponents.STORED_ENCHANTMENTS)}) {
            if (e == null) continue;
            for (it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment>> en : e.entrySet())
                lines.add(net.minecraft.world.item.enchantment.Enchantment.getFullname(en.getKey(), en.getIntValue()).copy()
                        .withStyle(net.minecraft.ChatFormatting.GRAY));
        }
        if (flag.isAdvanced() && isDamaged())
            lines.add(net.minecraft.network.chat.Component.literal("Durability: " + (getMaxDamage() - getDamageValue()) + " / " + getMaxDamage()));
        net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
        return lines;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
