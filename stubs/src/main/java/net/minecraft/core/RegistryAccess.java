// Stand-in for the game's RegistryAccess: every registry of a level.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The stand-in's registries are the built-in ones, so the plain ops serve. */
    default <V> com.mojang.serialization.DynamicOps<V> createSerializationContext(com.mojang.serialization.DynamicOps<V> ops) {
        return ops;
    }
}
