package zenlero.ghost;

/**
 * A global switch telling whether a calibration run is in progress.
 */
public final class Calibration {

    /**
     * Not instantiable. The flag is volatile so a write on one thread is seen by the others.
     */
    private Calibration() {
    }

    /** Whether a calibration run is in progress. */
    public static volatile boolean running;
}
