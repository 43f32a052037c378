// Stand-in for the game's PalettedContainer: a value for each of the 16x16x16 spots of a section,
// kept as indices into a palette of the distinct values.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

public class PalettedContainer<T> {
    private final List<T> palette;
    private final short[] data;

    public PalettedContainer(T fill) {
        this.palette = new ArrayList<>(List.of(fill));
        this.data = new short[4096];
    }

    private PalettedContainer(List<T> palette, short[] data) {
        this.palette = new ArrayList<>(palette);
        this.data = data.clone();
    }

    private static int index(int x, int y, int z) { return (y << 8 | z << 4 | x) & 4095; }

    public T get(int x, int y, int z) { return palette.get(data[index(x, y, z)]); }

    public T getAndSet(int x, int y, int z, T value) {
        int i = index(x, y, z);
        T old = palette.get(data[i]);
        int id = palette.indexOf(value);
        if (id < 0) {
            id = palette.size();
            palette.add(value);
        }
        data[i] = (short) id;
        return old;
    }

    public PalettedContainer<T> copy() { return new PalettedContainer<>(palette, data); }
}
