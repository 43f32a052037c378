// Stand-in for the game's RegistryAccess: every registry of a level.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {}
