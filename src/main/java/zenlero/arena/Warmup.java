package zenlero.arena;

/** The warm-up rounds before a drill counts. */
public final class Warmup {
    private Warmup() {}

    public static boolean running() { return false; }

    public static String title(Drill drill) { return drill.name(); }
}
