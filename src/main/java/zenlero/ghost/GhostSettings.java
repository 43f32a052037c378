package zenlero.ghost;

import java.util.Locale;

/**
 * What the ghost is allowed to do, per player: a named difficulty or a rating that blends
 * between them, plus ping, reach and behaviour toggles.
 */
public final class GhostSettings {
    /**
     * Declaration order is the tier order: tierAt's 0..3 indexes values() directly, so there must
     * be exactly four constants, EASY to PRO, matching TIER_RATING.
     */
    public enum Difficulty {
        //   turn  aim   charge reachUse crit  resprint strafe space chargeRate jumpReset
        EASY  (8f,  6.0, 0.55, 0.83, 0.10, 0.20, 0.20, 0.0,  0.0,  0.0),
        NORMAL(15f, 3.0, 0.85, 0.93, 0.25, 0.35, 0.50, 0.3,  0.0,  0.25),
        HARD  (25f, 1.5, 0.92, 0.98, 0.25, 0.80, 0.70, 0.6,  0.0,  0.55),
        PRO   (40f, 0.7, 0.95, 1.00, 0.45, 0.98, 0.90, 0.5,  0.5,  0.80);

        public final float turnSpeed;
        public final double aimError;
        public final double minCharge;
        public final double reachUse;
        public final double critRate;
        public final double resprint;
        public final double strafe;
        public final double spacing;
        public final double chargeRate;
        public final double jumpReset;

        Difficulty(float turnSpeed, double aimError, double minCharge, double reachUse,
                   double critRate, double resprint, double strafe, double spacing, double chargeRate, double jumpReset) {
            this.turnSpeed = turnSpeed;
            this.aimError = aimError;
            this.minCharge = minCharge;
            this.reachUse = reachUse;
            this.critRate = critRate;
            this.resprint = resprint;
            this.strafe = strafe;
            this.spacing = spacing;
            this.chargeRate = chargeRate;
            this.jumpReset = jumpReset;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Must stay non-null: the unrated accessors and label() read it, and Ghosts.load drops saved
     * entries without it.
     */
    public Difficulty difficulty = Difficulty.NORMAL;

    /** Simulated ping in milliseconds, set by /ghost ping. */
    public int pingMs = 0;
    /** Reach in blocks, set by /ghost reach. */
    public double reach = 3.0;

    /** How many ticks old the enemy pose is when the ghost decides and turns. */
    public int interpTicks = 3;
    /** Extra ping on the enemy's reported position. */
    public int targetPingMs = 0;

    // --- Behaviours, toggled by /ghost commands. ---

    /** Running away instead of fighting. */
    public boolean flee = false;
    /** Fights with a shield. */
    public boolean shield = false;
    /** Speed and bunny hopping. */
    public boolean cheat = false;
    /** Automatic jump reset. */
    public boolean autoReset = false;
    /** Throws uppercuts. */
    public boolean uppercut = false;

    // --- Rating mode. ---

    /** Interpolate every value between the tiers by rating instead of using one difficulty. */
    public boolean rated = false;
    public double rating = 1000.0;

    public boolean sharpAim = false;
    public float turnCap = 0f;
    public boolean relentless = false;
    /** Lower bounds for resprint, jump reset and min charge. */
    public double resprintAtLeast = 0, jumpResetAtLeast = 0, minChargeAtLeast = 0;
    public boolean noCrits = false;
    public boolean noStrafe = false;
    public boolean hitSelect = false;

    // --- Rating-to-difficulty interpolation. ---

    /** The rating of each tier, easiest to hardest. */
    public static final double[] TIER_RATING = {800, 1000, 1200, 1400};

    /** Raw position on the ladder, 0=easy .. 3=pro. Rating 1000 lands exactly on NORMAL. */
    static double tierAt(double elo) {
        // Steps are spaced by the first gap (200) only, so the later TIER_RATING entries are not
        // read. For example, 1300 gives (1300 - 800) / 200 = 2.5, halfway from HARD to PRO.
        // Anything under 800 clamps to 0 and anything over 1400 clamps to 3.
        double f = (elo - TIER_RATING[0]) / (TIER_RATING[1] - TIER_RATING[0]);
        return Math.max(0, Math.min(3, f));
    }

    /** The nearest named tier, for when one is wanted. */
    public static Difficulty nearest(double elo) {
        // Halfway rounds up, so 1100 (1.5) gives HARD.
        return Difficulty.values()[(int) Math.round(tierAt(elo))];
    }

    private double blend(java.util.function.ToDoubleFunction<Difficulty> g) {
        double t = tierAt(rating);
        int lo = (int) Math.floor(t);
        // At t = 3 (rating 1400 or more) lo and hi are both PRO, so the last tier is returned
        // without indexing past the array.
        int hi = Math.min(3, lo + 1);
        Difficulty[] v = Difficulty.values();
        // Linear blend between the two neighbouring tiers. For example, rating 1100 gives t = 1.5,
        // and turnSpeed = 15 + (25 - 15) * 0.5 = 20.
        return g.applyAsDouble(v[lo]) + (g.applyAsDouble(v[hi]) - g.applyAsDouble(v[lo])) * (t - lo);
    }

    /**
     * In rated mode the difficulty field is ignored entirely; every value comes from the blend.
     */
    public float turnSpeed() { return rated ? (float) blend(d -> d.turnSpeed) : difficulty.turnSpeed; }
    public double aimError() { return rated ? blend(d -> d.aimError) : difficulty.aimError; }
    public double minCharge() { return rated ? blend(d -> d.minCharge) : difficulty.minCharge; }
    public double reachUse() { return rated ? blend(d -> d.reachUse) : difficulty.reachUse; }
    public double critRate() { return rated ? blend(d -> d.critRate) : difficulty.critRate; }
    public double resprint() { return rated ? blend(d -> d.resprint) : difficulty.resprint; }
    public double strafe() { return rated ? blend(d -> d.strafe) : difficulty.strafe; }
    public double spacing() { return rated ? blend(d -> d.spacing) : difficulty.spacing; }
    public double chargeRate() { return rated ? blend(d -> d.chargeRate) : difficulty.chargeRate; }
    public double jumpReset() { return rated ? blend(d -> d.jumpReset) : difficulty.jumpReset; }

    /** What to call this setup, for the spawn message and the status line. */
    public String label() {
        return rated ? "rated " + Math.round(rating) : difficulty.id();
    }

    /**
     * Field-by-field copy: a new field that isn't added here silently keeps its default in the
     * copy.
     */
    public GhostSettings copy() {
        GhostSettings g = new GhostSettings();
        g.difficulty = difficulty;
        g.pingMs = pingMs;
        g.reach = reach;
        g.interpTicks = interpTicks;
        g.targetPingMs = targetPingMs;
        g.flee = flee;
        g.shield = shield;
        g.cheat = cheat;
        g.autoReset = autoReset;
        g.uppercut = uppercut;
        g.rated = rated;
        g.rating = rating;
        g.sharpAim = sharpAim;
        g.turnCap = turnCap;
        g.relentless = relentless;
        g.resprintAtLeast = resprintAtLeast;
        g.jumpResetAtLeast = jumpResetAtLeast;
        g.minChargeAtLeast = minChargeAtLeast;
        g.noCrits = noCrits;
        g.noStrafe = noStrafe;
        g.hitSelect = hitSelect;
        return g;
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps the decimal point a '.' whatever the server locale. cheat wins over
        // autoReset, so only one of the two is ever shown.
        return String.format(Locale.ROOT,
                "%s, %d ms ping, %.2f reach%s%s%s%s",
                label(), pingMs, reach,
                flee ? ", running away" : "",
                shield ? ", with a shield" : "",
                cheat ? ", speed + bhop" : autoReset ? ", auto jump reset" : "",
                uppercut ? ", uppercuts" : "");
    }
}
