// Stand-in for the game's component map: the default data of an item.
package net.minecraft.core.component;

import java.util.Map;

public record DataComponentMap(Map<DataComponentType<?>, Object> values) {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) values.get(type);
    }
}
