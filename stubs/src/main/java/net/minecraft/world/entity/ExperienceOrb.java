// Stand-in for the game's ExperienceOrb: a bit of experience lying in the level.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private static final int[] SIZES = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(level);
        setPos(x, y, z);
        this.value = value;
    }


    @Override public float getBbWidth() { return 0.5f; }
    @Override public float getBbHeight() { return 0.5f; }

    /** The biggest orb size that fits in the points. */
    public static int getExperienceValue(int points) {
        for (int size : SIZES) if (points >= size) return size;
        return 1;
    }
}
