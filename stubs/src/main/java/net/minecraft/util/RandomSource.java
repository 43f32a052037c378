// Stand-in for the game's RandomSource: a seeded source of random numbers.
package net.minecraft.util;

import java.util.Random;

/**
 * Only five draws are offered here; the game's RandomSource also has seeding, forking and more.
 */
public interface RandomSource {
    static RandomSource create() {
        Random random = new Random();
        return new RandomSource() {
            @Override public double nextDouble() { return random.nextDouble(); }
            @Override public double nextGaussian() { return random.nextGaussian(); }
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public boolean nextBoolean() { return random.nextBoolean(); }
            @Override public float nextFloat() { return random.nextFloat(); }
        };
    }

    double nextDouble();

    double nextGaussian();

    int nextInt(int bound);

    boolean nextBoolean();

    float nextFloat();
}
