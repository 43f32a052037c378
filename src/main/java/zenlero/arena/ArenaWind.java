package zenlero.arena;

/** No-op; both hooks intentionally do nothing. */
public final class ArenaWind {
    private ArenaWind() {}

    /**
     * Empty on purpose; callers may invoke it every tick at no cost.
     */
    static void tick() {}
    static void clear() {}
}
