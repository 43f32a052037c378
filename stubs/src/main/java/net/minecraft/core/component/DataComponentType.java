// Stand-in for the game's data component type: a named slot of typed data on an item stack.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}
