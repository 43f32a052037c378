package zenlero.compat;

/**
 * Lets the swing of an entity be driven by hand and stopped abruptly.
 */
public interface SwingPuppet {

    /** Sets the swing to a fraction through the current swing. */
    void zenlero$setSwing(float fraction);

    /** Drops the swing at once. */
    void zenlero$snapSwing();
}
