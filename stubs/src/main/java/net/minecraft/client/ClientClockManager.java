// Stand-in for the game's ClientClockManager: the clocks of the level the client shows.
package net.minecraft.client;

import net.minecraft.core.Holder;
import net.minecraft.world.clock.WorldClock;

public class ClientClockManager {
    /** One clock as the client sees it. */
    public interface ClientClockInstance {
        long totalTicks();
        float partialTick();
        float rate();
        boolean isPaused();
    }

    private long ticks;

    public ClientClockInstance getInstance(Holder<WorldClock> clock) {
        long at = ticks;
        return new ClientClockInstance() {
            @Override public long totalTicks() { return at; }
            @Override public float partialTick() { return 0f; }
            @Override public float rate() { return 1f; }
            @Override public boolean isPaused() { return false; }
        };
    }

    public void tick(long now) {
        ticks = now;
    }
}
