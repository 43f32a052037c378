// Stand-in for the game's HolderLookup: registered values by key.
package net.minecraft.core;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    Holder.Reference<T> getOrThrow(ResourceKey<T> key);

    interface RegistryLookup<T> extends HolderLookup<T> {}

    /** Every registry, each holding what it was given by name. */
    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registry);

        static Provider of(Map<String, Function<String, Object>> registries) {
            return new Provider() {
                @SuppressWarnings("unchecked")
                @Override
                public <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registry) {
                    Function<String, Object> values = registries.get(registry.location());
                    if (values == null) throw new IllegalStateException("missing registry " + registry.location());
                    // Every key gets a reference, even when the function gives null, whereas the
                    // game's getOrThrow throws for a key the registry lacks.
                    return key -> new Holder.Reference<>(key, (T) values.apply(key.location()));
                }
            };
        }
    }
}
