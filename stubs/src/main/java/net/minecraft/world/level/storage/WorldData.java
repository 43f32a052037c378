// Stand-in for the game's WorldData: what is saved about a world, here its name.
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
