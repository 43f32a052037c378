package zenlero.arena;

/** The first round of a drill warms you up: it is played and logged, marked as a warm-up. */
public final class Warmup {
    private Warmup() {}

    /** Warm-up rounds left. */
    private static int left;
    static final int ROUNDS = 1;

    /** A drill starts: its first rounds are the warm-up. */
    static void start() {
        left = ROUNDS;
    }

    /** A round is over; the next one counts once the warm-up rounds are done. */
    static void roundOver() {
        if (left > 0) left--;
    }

    public static boolean running() {
        return left > 0;
    }

    /** The time bar's title: the drill's name, marked while warming up. */
    public static String title(Drill drill) {
        return running() ? "Warm-up: " + drill.name() : drill.name();
    }
}
