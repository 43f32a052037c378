// Stand-in for the game's synced entity data key.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id) {}
