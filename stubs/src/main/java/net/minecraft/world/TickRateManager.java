// Stand-in for the game's TickRateManager: the tick rate a level runs at and whether it is frozen.
package net.minecraft.world;

public class TickRateManager {
    private float tickrate = 20;
    private boolean frozen;

    public float tickrate() { return tickrate; }
    public boolean isFrozen() { return frozen; }
}
