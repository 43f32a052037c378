/*
 * Keeps one partial-tick float fixed at creation, so repeated queries through one instance all
 * agree.
 */
package zenlero.compat;

import net.minecraft.class_310;

/** Holds a fixed partial tick value. */
public final class DeltaTracker {

    private final float partial;

    private DeltaTracker(float partial) {
        this.partial = partial;
    }

    public static DeltaTracker of(float partial) {
        return new DeltaTracker(partial);
    }

    public static DeltaTracker now() {
        return new DeltaTracker(class_310.method_1551().method_1488());
    }

    /**
     * The flag is ignored, and a value taken by now() is not refreshed afterwards.
     */
    public float getGameTimeDeltaPartialTick(boolean ignoreFreeze) {
        return partial;
    }
}
