// Stand-in for the game's Holder: a registered value under its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default boolean is(Holder<T> other) { return equals(other); }

    default boolean is(ResourceKey<T> key) { return this instanceof Reference<T> r && r.key().equals(key); }

    /** Whether the value is in the tag; the only tags asked of holders are enchantment tags. */
    default boolean is(TagKey<T> tag) { return this instanceof Reference<T> r && EnchantmentTags.has(tag, r.key()); }

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {}
}
