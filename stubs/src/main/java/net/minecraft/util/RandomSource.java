// Stand-in for the game's RandomSource: random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        Random random = new Random();
        return new RandomSource() {
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public double nextDouble() { return random.nextDouble(); }
            @Override public double nextGaussian() { return random.nextGaussian(); }
            @Override public boolean nextBoolean() { return random.nextBoolean(); }
        };
    }

    int nextInt(int bound);
    double nextDouble();
    double nextGaussian();
    boolean nextBoolean();
}
