// Stand-in for the game's SectionPos: a 16-block cube of the world, by its section coordinates.
package net.minecraft.core;

public record SectionPos(int x, int y, int z) {
    public static SectionPos of(int x, int y, int z) { return new SectionPos(x, y, z); }
}
