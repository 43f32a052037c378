package zenlero.arena;

import java.util.Locale;

/**
 * The ghost AI's settings: a difficulty profile plus lag, reach and
 * behaviour switches.
 */
public final class GhostSettings {

    /**
     * Per tier: clicks per second, turn speed in degrees per tick, and aim noise spread in
     * degrees. reachUse is the fraction of reach where swinging begins; with reach 3.0, EASY
     * engages at 2.55. The other columns are probabilities: per connect for the follow-ups, per
     * hit taken for jump-reset and escape, strafe per re-roll, crit per tick times 0.08.
     */
    public enum Difficulty {
        //            cps, turn,    aimErr, use,  wtap, stap, block, strafe, crit, jReset, escape
        EASY(8, 8.0f, 6.0, 0.85, 0.15, 0.00, 0.05, 0.20, 0.05, 0.00, 0.10),
        NORMAL(10, 15.0f, 3.0, 0.93, 0.45, 0.05, 0.15, 0.50, 0.15, 0.25, 0.35),
        HARD(12, 25.0f, 1.5, 0.98, 0.80, 0.15, 0.30, 0.70, 0.20, 0.55, 0.60),
        PRO(14, 40.0f, 0.7, 1.00, 0.95, 0.30, 0.40, 0.90, 0.25, 0.80, 0.85);

        public final int cps;
        public final float turnSpeed;
        public final double aimError;
        public final double reachUse;
        public final double wtap;
        public final double stap;
        public final double blockHit;
        public final double strafe;
        public final double critJump;
        public final double jumpReset;
        public final double escape;

        Difficulty(int cps, float turnSpeed, double aimError, double reachUse, double wtap, double stap,
                double blockHit, double strafe, double critJump, double jumpReset, double escape) {
            this.cps = cps;
            this.turnSpeed = turnSpeed;
            this.aimError = aimError;
            this.reachUse = reachUse;
            this.wtap = wtap;
            this.stap = stap;
            this.blockHit = blockHit;
            this.strafe = strafe;
            this.critJump = critJump;
            this.jumpReset = jumpReset;
            this.escape = escape;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Any unknown id, null included, yields NORMAL.
         */
        public static Difficulty of(String id) {
            for (Difficulty d : values()) {
                if (d.id().equals(id)) {
                    return d;
                }
            }
            return NORMAL;
        }
    }

    public Difficulty difficulty = Difficulty.NORMAL;
    public int pingMs = 0;
    public double reach = 3.0;
    public int interpTicks = 3;

    /** The target's ping in milliseconds; half of it adds to the seen delay. */
    public int targetPingMs = 0;

    /** Aim without random error. */
    public boolean sharpAim = false;

    /** Max aim turn speed in deg/tick (0 = the difficulty table rules). */
    public float turnCap = 0;

    /** No timing errors, no strafing, no personal space and a W-tap on every connect. */
    public boolean relentless = false;

    /** Never jump-reset. */
    public boolean noJumpReset = false;

    /** Clicks per second of the current difficulty. */
    public int cps() {
        return difficulty.cps;
    }

    /**
     * Field-by-field copy; changing the copy leaves the original unchanged.
     */
    public GhostSettings copy() {
        GhostSettings g = new GhostSettings();
        g.difficulty = difficulty;
        g.pingMs = pingMs;
        g.reach = reach;
        g.interpTicks = interpTicks;
        g.targetPingMs = targetPingMs;
        g.sharpAim = sharpAim;
        g.turnCap = turnCap;
        g.relentless = relentless;
        g.noJumpReset = noJumpReset;
        return g;
    }

    /** The difficulty's id. */
    public String label() {
        return difficulty.id();
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s (%d CPS), %d ms ping, %.2f reach",
                label(), cps(), pingMs, reach);
    }
}
