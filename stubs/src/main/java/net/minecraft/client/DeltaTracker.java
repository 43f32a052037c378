// Stand-in for the game's DeltaTracker: the start draws on tick boundaries, so the partial tick is 1.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = ignored -> 1.0f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
