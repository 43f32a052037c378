package zenlero.arena;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import zenlero.Config;
import zenlero.Fight;
import zenlero.Reach;
import zenlero.Spear;
import zenlero.ghost.GhostSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

/**
 * The spear practice session: hold the ghost at spear range, jab from distance and land sprint charges
 * ({@link Spear}).
 */
public final class SpearDrill extends Drill {
    /** What the ghost brings: "auto" follows the difficulty, or forces "spear" or "sword". */
    public static final List<String> GHOSTS = List.of("auto", "sword", "spear");
    /** Engagement range for scoring. */
    static final double ENGAGED = 6.0;
    /** Far edge of the scored spacing band. */
    static final double BAND_FAR = 4.6;
    /** Against a sword ghost, inside this it can reach you too. */
    static final double BAND_NEAR = 3.0;
    /** A jab at 80%+ of the held reach counts as from range. */
    static final double AT_RANGE = 0.8;
    /** A jab at 90%+ reach is the intended long shot. */
    static final double MAX_RANGE = 0.9;

    /** Jabs that reached the ghost (accepted by the i-frames). */
    int jabs;
    /** Jabs from at least {@link #AT_RANGE} of held reach. */
    int atRange;
    /** Jabs from at least {@link #MAX_RANGE} of held reach: the max-range long shot. */
    int maxRange;
    /** Jabs launched inside the minimum reach: the spear can't hit at all there. */
    int deadZone;
    /** Charges thrown: times a charge-use window began. */
    int charges;
    /** Accepted charge hits. */
    int chargeHits;
    /** Charge hits fast enough for knockback. */
    int chargeKb;
    /** Charge windows that ended past the wind-up without a hit. */
    int chargeMisses;
    /** Charges the ghost started. */
    int ghostCharges;
    /** Times it hurt you. */
    int taken;
    /** Spear jabs that landed, accepted or i-frame-wasted. */
    int jabHits;
    /**
     * Ticks with the ghost's hitbox within ENGAGED; the denominator of the spacing percentage.
     */
    int engagedTicks;
    /** Engaged ticks at the best spacing. */
    int goodTicks;
    /** Live distance to the ghost's hitbox; NaN until the first tick. Drives the gap row. */
    double gap = Double.NaN;

    /**
     * The player's and the ghost's use state on the previous tick, for edge detection.
     */
    private boolean charging;
    private boolean ghostCharging;
    /**
     * Tick the current charge window began; only meaningful while charging.
     */
    private int chargeStart;
    private int chargeHitsThis;

    @Override
    public String name() {
        return "Spear drill";
    }

    @Override
    public String id() {
        return "spear";
    }

    @Override
    public Ghost ghost() {
        return Ghost.FIGHT;
    }

    @Override
    boolean startsClose() {
        return true;
    }

    @Override
    public String mode() {
        return ghostSpear() ? "spear ghost, " + difficulty : "sword ghost, " + difficulty;
    }

    @Override
    public String intro() {
        String brings;
        if (!ghostSpear()) {
            brings = "sword (closes in)";
        } else if (charges()) {
            brings = "spear, charges";
        } else {
            brings = "spear";
        }
        return "Spear drill: hold the ghost at 2 to 4.5 blocks. Jab from range at full charge, charge with"
                + " right-click while sprinting, and stay out of the dead zone inside 2 blocks. Ghost: " + brings + ".";
    }

    @Override
    protected void resetRound() {
        // Every counter is zeroed, and the edge-detection state too, so a window open at reset is
        // not ended into the next round.
        jabHits = taken = ghostCharges = chargeMisses = chargeKb = chargeHits = charges = deadZone = 0;
        maxRange = atRange = jabs = 0;
        goodTicks = engagedTicks = 0;
        gap = Double.NaN;
        ghostCharging = charging = false;
        chargeHitsThis = 0;
        chargeStart = 0;
    }

    @Override
    void start(Player player, ArenaGhost ghost) {
        super.start(player, ghost);
        // No shield in this drill.
        if (ghost != null) {
            ghost.lowerShield();
        }
    }

    /**
     * Whether the ghost carries a spear: config "spearGhost" forces it ("spear"/"sword"); "auto" follows the
     * difficulty: Hard and Pro bring spears, the rest a sword.
     */
    static boolean ghostSpear() {
        String choice = Config.INSTANCE.spearGhost;
        // A null setting acts as "auto", and any value other than "spear" or "sword" falls to the
        // difficulty.
        return switch (choice == null ? "auto" : choice) {
            case "spear" -> true;
            case "sword" -> false;
            default -> {
                GhostSettings.Difficulty tier = MaceDrill.tier(Arena.SETTINGS);
                yield tier == GhostSettings.Difficulty.HARD || tier == GhostSettings.Difficulty.PRO;
            }
        };
    }

    /** The ghost throws charges: a spear ghost with a charge rate. */
    private static boolean charges() {
        return ghostSpear() && Arena.SETTINGS.chargeRate() > 0;
    }

    @Override
    Kit.Loadout kitYou() {
        Kit.Loadout loadout = Kit.yours().copy();
        loadout.weapon = "spear";
        return loadout.clean();
    }

    @Override
    Kit.Loadout kitGhost() {
        Kit.Loadout loadout = Kit.ghosts().copy();
        loadout.weapon = ghostSpear() ? "spear" : "sword";
        return loadout.clean();
    }

    @Override
    void ghostMoved(ArenaGhost ghost) {
        // An Easy ghost doesn't sprint.
        if (MaceDrill.tier(ghost.settings) == GhostSettings.Difficulty.EASY) {
            ghost.setSprinting(false);
        }
    }

    @Override
    protected void perTick(Player player, ArenaGhost ghost) {
        // Measured from the eye to the ghost's hitbox, not its feet, so it reads 0 when the eye is
        // inside the box.
        gap = Math.sqrt(ghost.getBoundingBox().distanceToSqr(player.getEyePosition()));
        double minRange = Reach.of(player).min();
        // Only ticks within ENGAGED count toward spacing, so time spent far away doesn't lower the
        // percentage.
        if (gap < ENGAGED) {
            engagedTicks++;
            // 2 points inside the band, 1 where a sword ghost can reach you too, 0 outside it.
            int zone = gap < minRange || gap >= BAND_FAR
                    ? 0
                    : !ghostSpear() && gap < BAND_NEAR ? 1 : 2;
            if (zone == 2) {
                goodTicks++;
            }
            points += zone;
        }
        // A charge is an active use of a kinetic weapon.
        boolean nowCharging = player.isUsingItem()
                && player.getUseItem().has(net.minecraft.core.component.DataComponents.KINETIC_WEAPON);
        // Edge detection against last tick's state: a new window starts the tick use begins, and
        // endCharge runs once on the tick it stops, before charging is overwritten below.
        if (nowCharging && !charging) {
            charges++;
            chargeStart = ticks;
            // Per-window hit count; endCharge reads it to tell a miss from a landed charge.
            chargeHitsThis = 0;
        } else if (!nowCharging && charging) {
            endCharge(player);
        }
        charging = nowCharging;
        boolean ghostNow = ghost.isUsingItem()
                && ghost.getUseItem().has(net.minecraft.core.component.DataComponents.KINETIC_WEAPON);
        if (ghostNow && !ghostCharging) {
            ghostCharges++;
        }
        ghostCharging = ghostNow;
    }

    /** The window closed: if no hit came off it, the charge missed or was too short. */
    private void endCharge(Player player) {
        // Any hit in this window means it neither missed nor was too short, so no verdict.
        if (chargeHitsThis > 0) {
            return;
        }
        var kinetic = player.getMainHandItem().get(net.minecraft.core.component.DataComponents.KINETIC_WEAPON);
        // Not waiting out the wind-up = short charge, not a miss.
        if (kinetic != null && ticks - chargeStart > kinetic.delayTicks()) {
            chargeMisses++;
            verdict("Charge missed", 0xFFFF5555, -10);
        } else {
            verdict("Charge too short: no wind-up", 0xFFAAAAAA, 0);
        }
    }

    @Override
    void onJab(Collection<EntityHitResult> hits, boolean landed, boolean tooClose) {
        // Only dead-zone jabs are handled here; landed jabs are scored in onHit.
        if (!tooClose) {
            return;
        }
        deadZone++;
        LocalPlayer me = Arena.player();
        // 2.0 stands in for the minimum reach when there is no local player.
        verdict(String.format(Locale.ROOT, "Too close: inside %.0f blocks", me == null ? 2.0 : Reach.of(me).min()),
                0xFFFF5555, -25);
    }

    @Override
    void onHit(Fight.Swing swing, boolean accepted) {
        super.onHit(swing, accepted);
        if (swing == null) {
            return;
        }
        // Counted before the accepted check, so i-frame-wasted spear hits also escape the
        // missed-click penalty in score().
        if ("spear".equals(swing.weapon())) {
            jabHits++;
        }
        if (!accepted) {
            verdict("Wasted: it was still invulnerable", 0xFFFF5555, -10);
            return;
        }
        if ("spear".equals(swing.weapon())) {
            jabs++;
            // A zero or negative held range gives ratio 0, which scores as a close jab. Example:
            // reach 4.1 with range 4.5 gives 0.91, a max-range jab.
            double ratio = swing.range() > 0 ? swing.reach() / swing.range() : 0;
            if (ratio >= MAX_RANGE) {
                // A max-range jab also counts toward atRange, so atRange is always at least
                // maxRange.
                maxRange++;
                atRange++;
                verdict(String.format(Locale.ROOT, "Jab from %.2f: max range", swing.reach()), 0xFF55FF55, 150);
            } else if (ratio >= AT_RANGE) {
                atRange++;
                verdict(String.format(Locale.ROOT, "Jab from %.2f", swing.reach()), 0xFF55FF55, 125);
            } else {
                verdict(String.format(Locale.ROOT, "Jab from %.2f: get back to range", swing.reach()),
                        0xFFFFFF55, 100);
            }
        } else if ("spear-charge".equals(swing.weapon())) {
            LocalPlayer me = Arena.player();
            var kinetic = me == null ? null
                    : me.getMainHandItem().get(net.minecraft.core.component.DataComponents.KINETIC_WEAPON);
            double speed = me == null ? 0 : Spear.speed(me);
            boolean knockback = kinetic != null && Spear.kbGate(kinetic, speed);
            chargeHits++;
            chargeHitsThis++;
            if (knockback) {
                chargeKb++;
                verdict(String.format(Locale.ROOT, "Charge hit at %.1f b/s, knockback", speed), 0xFF55FF55, 100);
            } else {
                verdict(String.format(Locale.ROOT, "Charge hit at %.1f b/s: no knockback", speed), 0xFFFFFF55, 75);
            }
        }
    }

    @Override
    void onHurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        taken++;
        verdict("It hit you: back out of its reach", 0xFFFF5555, -30);
    }

    @Override
    public int score() {
        // Each click that produced no spear hit and wasn't a dead-zone jab costs 10; wasted
        // i-frame hits count in jabHits and dead-zone jabs already lost 25, so neither is charged
        // again. Example: points 500, clicks 12, jabHits 8, deadZone 2 leaves 2 misses, giving
        // 480. The total never goes below 0.
        return Math.max(0, points - 10 * Math.max(0, clicks - jabHits - deadZone));
    }

    @Override
    public List<Row> rows() {
        LocalPlayer me = Arena.player();
        ArenaGhost ghostEntity = Arena.ghost();
        double min = me == null ? 2.0 : Reach.of(me).min();
        boolean spearGhost = ghostSpear();
        // The bar fills at 4.5 blocks; past that the fill goes above 1. Example: a gap of 3.0
        // gives 0.67.
        float fill = Double.isNaN(gap) ? 0f : (float) (gap / 4.5);
        Row gapRow;
        if (Double.isNaN(gap) || ghostEntity == null) {
            gapRow = new Row("Gap -", 0xFFAAAAAA);
        } else if (gap >= ENGAGED || gap >= BAND_FAR) {
            gapRow = new Row(String.format(Locale.ROOT, "Gap %.1f · out of range", gap), fill, 0xFFAAAAAA);
        } else if (gap < min) {
            gapRow = new Row(String.format(Locale.ROOT, "Gap %.1f · too close: back off", gap), fill, 0xFFFF5555);
        } else if (spearGhost) {
            gapRow = new Row(String.format(Locale.ROOT, "Gap %.1f · in range (it jabs too)", gap), fill, 0xFF55FF55);
        } else if (gap < BAND_NEAR) {
            gapRow = new Row(String.format(Locale.ROOT, "Gap %.1f · both can hit", gap), fill, 0xFFFFFF55);
        } else {
            gapRow = new Row(String.format(Locale.ROOT, "Gap %.1f · your range, not its", gap), fill, 0xFF55FF55);
        }
        // While charging, show the live charge state; otherwise the spear totals.
        Row chargeRow = charging && me != null ? Spear.chargeRow(me, Minecraft.getInstance().crosshairPickEntity, true)
                : null;
        if (chargeRow == null) {
            chargeRow = new Row(String.format(Locale.ROOT, "Jabs %d · at range %d · charges %d (%d hit)",
                    jabs, atRange, charges, chargeHits), 0xFFFFFFFF);
        }
        int spacing = pct(goodTicks, engagedTicks);
        return List.of(gapRow, chargeRow, new Row(String.format(Locale.ROOT,
                        "Spacing %d%% · too close %d · hit by it %d", spacing, deadZone, taken)
                        + (spearGhost ? " · its charges " + ghostCharges : ""),
                spacing >= 60 ? 0xFF55FF55 : 0xFFFFFF55));
    }

    @Override
    public String hint() {
        return "+100 jab · +150 from 4+ · +100 charge hit · -25 too close · -30 hit by it";
    }

    @Override
    protected String summary() {
        return String.format(Locale.ROOT,
                "jabs %d (%d from 4+) · charges %d, hits %d · spacing %d%% · too close %d · hit by it %d",
                jabs, maxRange, charges, chargeHits, pct(goodTicks, engagedTicks), deadZone, taken);
    }

    @Override
    protected List<String> tips() {
        List<String> tips = list();
        // With no jab or charge hit the other tips don't apply, so only this one is returned.
        if (jabs == 0 && chargeHits == 0) {
            tips.add("No hits. Jab with left-click at full charge when the ring turns green: a spear reaches 4.5"
                    + " blocks.");
            return tips;
        }
        LocalPlayer me = Arena.player();
        var kinetic = me == null ? null
                : me.getMainHandItem().get(net.minecraft.core.component.DataComponents.KINETIC_WEAPON);
        if (deadZone >= 2) {
            tips.add(deadZone + " jabs were inside 2 blocks, where a spear can't hit. Step back or sprint past it"
                    + " before you jab.");
        }
        // Fires when fewer than half the jabs were from range. Example: 5 jabs with 2 at range
        // gives 4 < 5.
        if (jabs >= 3 && atRange * 2 < jabs) {
            tips.add("Most jabs came from under 3.6 blocks. Start the jab as the ring turns green: the spear hits"
                    + " out to 4.5.");
        }
        if (charges >= 2 && chargeHits == 0 && kinetic != null) {
            tips.add(String.format(Locale.ROOT, "Charges hit nothing. Sprint straight at it, hold right-click, and"
                    + " let go after the hit: the window lasts %.1f s after a %d-tick wind-up.",
                    Spear.windowTicks(kinetic) / 20.0, kinetic.delayTicks()));
        }
        if (chargeHits >= 2 && chargeKb == 0 && kinetic != null) {
            tips.add(String.format(Locale.ROOT, "Charge hits had no knockback: you were under %.1f blocks a second."
                    + " Sprint (5.6) into every charge.",
                    kinetic.knockbackConditions().map(c -> c.minSpeed()).orElse(5.1f)));
        }
        if (taken >= 3) {
            tips.add("It got inside your reach: keep it at 3 to 4.5 blocks, back off as it closes, jab, back off"
                    + " again.");
        }
        if (tips.isEmpty()) {
            tips.add(charges() ? "Good spacing. At Pro it charges you: sidestep its line."
                    : ghostSpear() ? "Good spacing. Try Pro: the ghost charges you too."
                    : "Good spacing. Try Hard: the ghost brings a spear too.");
        }
        return tips;
    }
}
