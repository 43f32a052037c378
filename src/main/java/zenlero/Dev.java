package zenlero;

/** Dev switches, set as system properties at the start (e.g. -Dzenlero.ghostLog=true). */
public final class Dev {
    private Dev() {}

    /** Whether the switch is on. */
    public static boolean flag(String name) {
        return Boolean.getBoolean(name);
    }

    /** The switch's number, or null when it isn't set. */
    public static Integer integer(String name) {
        return Integer.getInteger(name);
    }
}
