// Stand-in for the game's Registry: values by id.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup<T> {
    Identifier getKey(T value);

    /** The value under the id, null when there is none. */
    T getValue(Identifier id);

    @Override
    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        T value = getValue(Identifier.parse(key.location()));
        if (value == null) throw new IllegalStateException("Missing key " + key.location());
        return new Holder.Reference<>(key, value);
    }
}
