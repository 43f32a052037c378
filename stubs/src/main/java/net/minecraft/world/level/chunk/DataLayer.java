// Stand-in for the game's DataLayer: a light level, 0 to 15, for each block of a section, two a byte.
package net.minecraft.world.level.chunk;

public class DataLayer {
    private final byte[] data;

    public DataLayer(byte[] data) {
        this.data = data;
    }

    /** The value at a block of the section: y, z, x order, even indices in the low nibble. */
    public int get(int x, int y, int z) {
        int i = y << 8 | z << 4 | x;
        return data[i >> 1] >> ((i & 1) * 4) & 15;
    }
}
