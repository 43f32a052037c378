package zenlero.arena;

import net.minecraft.client.ClientClockManager;
import net.minecraft.core.Holder;
import net.minecraft.world.clock.WorldClock;

/** Clock manager whose every clock stands still at noon. */
public final class ArenaClock extends ClientClockManager {
    /** Noon (Minecraft day ticks). */
    static final long NOON = 6000L;
    /**
     * One shared manager; all its clocks are the same stopped instance.
     */
    public static final ArenaClock INSTANCE = new ArenaClock();

    /** Paused at noon with rate 0. */
    private static final ClientClockInstance STOPPED_AT_NOON = new ClientClockInstance() {
        // Paused with rate 0 and partial tick 0, so the time never moves between ticks either.
        @Override public long totalTicks() { return NOON; }
        @Override public float partialTick() { return 0f; }
        @Override public float rate() { return 0f; }
        @Override public boolean isPaused() { return true; }
    };

    /** Every clock lookup answers the stopped noon clock. */
    @Override public ClientClockInstance getInstance(Holder<WorldClock> clock) {
        // The requested clock is ignored.
        return STOPPED_AT_NOON;
    }

    /** Nothing to advance when time is frozen. */
    public void tick(long now) {}
}
