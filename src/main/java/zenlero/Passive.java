package zenlero;

/** Counts what the arena's passive rule holds back from the server while you practise there. */
public final class Passive {
    private static int dropped;

    private Passive() {}

    /** Counts one thing held back. */
    public static void drop() {
        dropped++;
    }

    /** How many things were held back so far. */
    public static int dropped() {
        return dropped;
    }
}
