// Stand-in for the game's MappedRegistry: the public constants of one class, by id, read when
// first looked up.
package net.minecraft.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

public class MappedRegistry<T> implements Registry<T> {
    private final Class<?> constants;
    private final Class<?> type;
    private final Function<T, String> idOf;
    private volatile Map<Identifier, T> byId;

    public MappedRegistry(Class<?> constants, Class<?> type, Function<T, String> idOf) {
        this.constants = constants;
        this.type = type;
        this.idOf = idOf;
    }

    /**
     * Any value gets an id from idOf, registered or not, whereas the game's registry gives null
     * for a value it doesn't hold.
     */
    @Override
    public Identifier getKey(T value) { return Identifier.parse(idOf.apply(value)); }

    @Override
    public T getValue(Identifier id) { return values().get(id); }

    @SuppressWarnings("unchecked")
    private Map<Identifier, T> values() {
        if (byId == null) {
            Map<Identifier, T> out = new HashMap<>();
            for (Field f : constants.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || !type.isAssignableFrom(f.getType())) continue;
                try {
                    T value = (T) f.get(null);
                    if (value != null) out.putIfAbsent(getKey(value), value);
                } catch (IllegalAccessException e) {
                    // not readable: left out
                }
            }
            byId = out;
        }
        return byId;
    }
}
