package zenlero;

import net.minecraft.client.Minecraft;

/** The server's ticks per second, estimated from how fast the level's time runs. */
public final class ServerTps {
    private static final long WINDOW_NS = 5_000_000_000L;
    private static long firstTime = -1, firstNs, lastTime, lastNs;
    private static float tps = Float.NaN, tickRate = 20;
    private static boolean frozen;

    private ServerTps() {}

    /** Takes one sample of the level's time; called every client tick. */
    public static void tick(Minecraft mc) {
        if (mc.level == null) {
            firstTime = -1;
            tps = Float.NaN;
            return;
        }
        long time = mc.level.getGameTime(), now = System.nanoTime();
        tickRate = mc.level.tickRateManager().tickrate();
        frozen = mc.level.tickRateManager().isFrozen();
        if (firstTime < 0 || time < lastTime) {
            firstTime = lastTime = time;
            firstNs = lastNs = now;
            return;
        }
        if (time != lastTime) {
            lastTime = time;
            lastNs = now;
        }
        // The window starts over once it is full, so the figure follows changes within seconds.
        if (lastNs - firstNs >= WINDOW_NS / 5) tps = (float) ((lastTime - firstTime) * 1e9 / (lastNs - firstNs));
        if (lastNs - firstNs >= WINDOW_NS) {
            firstTime = lastTime;
            firstNs = lastNs;
        }
    }

    /** Ticks per second, or NaN before there is a figure. */
    public static float tps() {
        return tps;
    }

    /** The tick rate the server aims for. */
    public static float tickRate() {
        return tickRate;
    }

    public static boolean frozen() {
        return frozen;
    }
}
