package zenlero.ghost;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zenlero.Dev;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/**
 * Decides how a bot player aims, swings and moves against a target. Works on the player and the
 * target's hitbox only.
 */
public final class GhostBrain {

    public final GhostSettings settings;

    private final RandomSource random;
    private final List<AABB> history = new ArrayList<>();

    /** Target hitbox, delayed by ping and smoothed over the interpolation ticks. */
    private AABB seen;
    /** Charge to reach before swinging. Re-rolled per swing. */
    private double chargeGoal;
    private boolean critPlan;
    private boolean spacePlan;
    private boolean smashPlan;
    private int strafeDir;
    private int strafeTicks;
    private int wtapTicks;
    private int noSprintTicks;
    private float wobbleYaw;
    private float wobblePitch;
    private double seenDist;
    private double minReach;
    private double maxReach;
    /** Extra hitbox margin of the held weapon's attack range. */
    private double margin;
    private boolean spear;
    private boolean mayCharge;
    private boolean charging;
    private int chargeTicks;
    private int retreatTicks;

    static final double CHARGE_FROM = 6.0;
    static final double CHARGE_TO = 10.0;
    static final double CHARGE_STOP = 1.4;
    static final double RETREAT_TO = 6.5;
    static final int RETREAT_TICKS = 40;

    private static final boolean CRIT_LOG = Dev.flag("zenlero.ghostLog");

    /** Ticks after an uppercut jump during which the swing may go out. */
    static final int RISE_TICKS = 7;
    /** Lowest charge goal for uppercuts and relentless play. */
    static final double UPPERCUT_CHARGE = 0.92;
    private int riseTicks;
    /** Smoothed speed at which the distance to the target shrinks, per tick. */
    private double closing;

    private int orbitDir = 1;
    private int orbitTicks;
    /** Ticks left of a dash through the target. */
    private int dashTicks;
    /** Whether the next tick starts a dash, set after the reset it follows rather than during it. */
    private boolean dashStart;
    private int resetTicks;
    /** Direction the dash opened on, so it can be held and stopped on passing through. */
    private double dashFromX;
    private double dashFromZ;
    static final double CHEAT_SPEED = 0.45;
    static final double DASH_SPEED = 0.8;

    public GhostBrain(GhostSettings settings, RandomSource random) {
        this.settings = settings;
        this.random = random;
        this.chargeGoal = nextChargeGoal();
        // Used by swingFrom until the first aim reads the held weapon.
        this.maxReach = settings.reach;
    }

    /** Forget who was seen. */
    public void forget() {
        history.clear();
        this.seen = null;
        this.prevSeen = null;
        this.charging = false;
        this.retreatTicks = 0;
        this.chargeTicks = 0;
    }

    /** Distance from our eyes to the seen box. */
    public double seenReach() {
        return seenDist;
    }

    /** The charge this swing goes to. */
    public double chargeGoal() {
        return chargeGoal;
    }

    public boolean charging() {
        return charging;
    }

    /** Whether spear charges are allowed. */
    public void mayCharge(boolean mayCharge) {
        this.mayCharge = mayCharge;
    }

    private float foeCharge = 1f;
    private int hurtTicks;
    /** The foe's attack charge, and whether we were hurt this tick. */
    public void sees(float charge, boolean hurtJustNow) {
        foeCharge = charge;
        // Zero on the tick we are hurt, otherwise counting up.
        hurtTicks = hurtJustNow ? 0 : hurtTicks + 1;
        landedTicks++;
    }

    /** Ticks since our last swing was reported. */
    private int landedTicks = 100;

    /** Our last hit just landed and the foe is out of their reach. */
    private boolean knockedAway() {
        // landedTicks rises once per sees call, so this window is 16 or 12 of those calls after a
        // reported swing.
        return landedTicks < (pro() ? 16 : 12) && seenDist > OUT_OF_THEIR_REACH;
    }

    private boolean pro() {
        return tier() == GhostSettings.Difficulty.PRO;
    }

    /** Whether jumping for a crit is safe right now, by tier. */
    private boolean critSafe() {
        GhostSettings.Difficulty tier = settings.rated ? GhostSettings.nearest(settings.rating) : settings.difficulty;
        return switch (tier) {
            case EASY -> true;
            case NORMAL -> critGamble || foeCharge < 0.7f || knockedAway();
            case HARD -> (foeCharge < 0.5f || knockedAway()) && hurtTicks > 10;
            default -> knockedAway() || (foeCharge < 0.6f && hurtTicks > 6);
        };
    }

    /** Hurt counter of the previous tick. */
    private int hurtWas = -1;
    private boolean punishPlan;
    /** Crit plan to restore once a punish ends. */
    private boolean critWas;

    /** Most ticks of charge still missing for a punish to be planned. */
    static final double PUNISH_CHARGED_BY = 9.0;

    /** A NORMAL-tier crit that jumps without waiting for it to be safe. */
    private boolean critGamble;
    static final double GAMBLE = 0.6;

    /** Ticks left to walk backwards after a landed hit. */
    private int stapTicks;

    /** A full turn in place, 36 degrees a tick. */
    private int spinTicks;

    static final int SPIN_TICKS = 10;
    static final double SPIN_CHANCE = 0.0015;

    /** After being hit, maybe plan a crit to punish with. */
    private void planPunish(Player me) {
        if (spear || settings.uppercut || settings.relentless || settings.noCrits) {
            return;
        }
        // Too far from charged to punish in time.
        float charged = me.getAttackStrengthScale(0.5f);
        // Ticks of charge still missing before 0.91. For a 12.5-tick weapon at 0.2 charge, that is
        // 0.71 × 12.5 ≈ 8.9, within the 9-tick limit.
        if ((0.91 - charged) * me.getCurrentItemAttackStrengthDelay() > PUNISH_CHARGED_BY) {
            return;
        }
        double chance = switch (tier()) {
            case EASY -> 0.1;
            case NORMAL -> 0.25;
            case HARD -> 0.45;
            default -> 0.6;
        };
        if (random.nextDouble() >= chance) {
            return;
        }
        // Restored when the punish ends, so a punish does not keep its crit plan.
        critWas = critPlan;
        critPlan = true;
        punishPlan = true;
        spacePlan = false;
        if (CRIT_LOG) {
            LoggerFactory.getLogger("zenlero").info(String.format(
                    Locale.ROOT, "[ghostpunish] plan: charge %.2f dist %.2f", charged, seenDist));
        }
    }

    /** Commit this swing to a crit. */
    public void planCrit() {
        critPlan = true;
        spacePlan = false;
    }

    /** Commit the next swing to a fall. */
    public void planSmash() {
        smashPlan = true;
        critPlan = false;
        spacePlan = false;
    }

    /**
     * Aims at the target and decides whether to swing this tick.
     *
     * @param box the target's server-side bounding box, as of this tick
     */
    public Swing aim(Player me, AABB box) {
        if (riseTicks > 0) {
            riseTicks--;
        }
        // Plan a punish only on the first hurt tick after at least one unhurt tick. The initial -1
        // blocks it on the first tick.
        if (hurtTicks == 0 && hurtWas > 0) {
            planPunish(me);
        }
        hurtWas = hurtTicks;
        // A punish ends once back on the ground.
        if (punishPlan && me.onGround() && hurtTicks > 2) {
            punishPlan = false;
            critPlan = critWas;
        }
        // A smash ends on landing.
        if (smashPlan && me.onGround()) {
            smashPlan = false;
        }
        history.add(box);
        // Keep at most 100 ticks of boxes, so boxAgo can look back no further than 99 ticks.
        while (history.size() > 100) {
            history.remove(0);
        }

        // The box as it was our ping plus half theirs ago, smoothed.
        AABB delayed = boxAgo((settings.pingMs + settings.targetPingMs / 2.0) / 50.0);
        if (seen == null) {
            seen = delayed;
        } else {
            Vec3 a = seen.getCenter();
            Vec3 b = delayed.getCenter();
            // Move the seen centre a 1/interpTicks share of the way toward the delayed box,
            // keeping the delayed box's size. With 3 ticks, a third of the gap closes each tick.
            // The max(1, …) keeps a zero or negative setting from dividing by zero or
            // overshooting.
            seen = delayed.move(a.add(b.subtract(a).scale(1.0 / Math.max(1, settings.interpTicks))).subtract(b));
        }

        ItemStack weapon = me.getMainHandItem();
        AttackRange range = weapon.get(DataComponents.ATTACK_RANGE);
        spear = weapon.has(DataComponents.PIERCING_WEAPON);
        maxReach = range == null ? settings.reach : range.effectiveMaxRange(me);
        minReach = range == null ? 0.0 : range.effectiveMinRange(me);
        margin = range == null ? 0.0 : range.hitboxMargin();

        Vec3 eyes = me.getEyePosition();
        double prevDist = seenDist;
        seenDist = Math.sqrt(seen.distanceToSqr(eyes));
        // Exponential average with weight 0.5. It is positive while the distance shrinks.
        closing += ((prevDist - seenDist) - closing) * 0.5;
        double swingFrom = swingFrom();

        // Speed at which the target comes toward us.
        Vec3 center = seen.getCenter();
        Vec3 dir = new Vec3(eyes.x - center.x, 0.0, eyes.z - center.z);
        double approach = 0.0;
        if (prevSeen != null && dir.lengthSqr() >= 1.0e-6) {
            approach = center.subtract(prevSeen).dot(dir.normalize());
        }
        prevSeen = center;
        double sideways = 0.0;
        AABB target = seen;
        // More than 0.6 blocks a tick toward us is taken as knockback and not led.
        if (approach > 0.6) { // A launch is not a run
            approach = 0.0;
        }
        // Lead a target that is closing in.
        if (approach > 0.03 && !spear) {
            // Lead is the approach speed times the total delay in ticks, scaled by tier. For
            // example, 0.1 a tick with 3 interp ticks and a 2.6-tick delay at NORMAL gives 0.1 ×
            // 4.6 × 0.75 = 0.345 blocks.
            double lead = approach
                    * (Math.max(1, settings.interpTicks) - 1 + (settings.pingMs + settings.targetPingMs / 2.0) / 50.0)
                    * anticipation();
            // Do not lead past the point where this swing arrives on top of them.
            target = seen.move(dir.normalize().scale(Math.min(lead, Math.max(0.0, seenDist - 0.8))));
        }
        double dist = Math.sqrt(target.distanceToSqr(eyes));
        Vec3 aimAt = target.getCenter();

        // Nearest point of the box to our eyes, pulled 0.1 inside each face. Pitch uses it so the
        // aim stays level while our eyes are within the box's height.
        double aimX = Mth.clamp(eyes.x, target.minX + 0.1, target.maxX - 0.1); // Clamp so we do not fire into an edge
        double aimY = Mth.clamp(eyes.y, target.minY + 0.1, target.maxY - 0.1);
        if (settings.uppercut) {
            aimAt = new Vec3(aimX, aimAt.y, Mth.clamp(eyes.z, target.minZ + 0.1, target.maxZ - 0.1));
        }
        double dX = aimAt.x - eyes.x;
        double dY = aimY - eyes.y;
        double dZ = aimAt.z - eyes.z;
        // Minecraft yaw 0 faces +Z, so the atan2 bearing from +X is turned back by 90 degrees.
        float aimYaw = (float) Math.toDegrees(Math.atan2(dZ, dX)) - 90.0f;
        float aimPitch = (float) -Math.toDegrees(Math.atan2(dY, Math.sqrt(dX * dX + dZ * dZ)));

        // Hand jitter, then no more of the step than this difficulty can turn in a tick.
        double wobble = settings.sharpAim ? 0.0 : settings.aimError();
        // Low-pass filtered noise moving a quarter of the way a tick. Yaw jitter is twice the
        // pitch jitter.
        wobbleYaw += (float) ((random.nextGaussian() * wobble * 2.0 - wobbleYaw) * 0.25);
        wobblePitch += (float) ((random.nextGaussian() * wobble - wobblePitch) * 0.25);

        // Cheats turn at least 30 degrees a tick.
        float turnCap = settings.cheat ? Math.max(settings.turnSpeed(), 30.0f) : settings.turnSpeed();
        // A turnCap of zero or less leaves the tier's turn speed alone.
        if (settings.turnCap > 0) {
            turnCap = Math.min(turnCap, settings.turnCap);
        }
        float yaw = Mth.approachDegrees(me.getYRot(), aimYaw + wobbleYaw, turnCap);
        float pitch = Mth.clamp(Mth.approachDegrees(me.getXRot(), aimPitch + wobblePitch, turnCap), -90.0f, 90.0f);

        if (spinTicks == 0 && !settings.relentless && !settings.uppercut && tier() == GhostSettings.Difficulty.PRO
                && knockedAway() && !critPlan && random.nextDouble() < SPIN_CHANCE) {
            spinTicks = SPIN_TICKS;
        }

        // Ten ticks of 36 degrees make a full turn. No swing goes out during it, and the aim is
        // not applied.
        if (spinTicks > 0) {
            spinTicks--;
            float turn = me.getYRot() + 36.0f;
            me.setYRot(turn);
            me.setXRot(pitch);
            me.setYHeadRot(turn);
            return null;
        }

        me.setYRot(yaw);
        me.setXRot(pitch);
        me.setYHeadRot(yaw);

        float charge = me.getAttackStrengthScale(0.5f);
        // Still going up: a crit has to wait for the fall.
        boolean rising = !me.onGround() && me.getDeltaMovement().y >= 0.0;

        // No swings while a spear charge runs.
        if (charging) {
            return null;
        }
        // A crit needs at least 0.91 charge once airborne.
        double goal = critPlan && !me.onGround() ? Math.max(chargeGoal, 0.91) : chargeGoal;
        // A spear swings only at full charge and when not inside its minimum range less the
        // margin. Other weapons swing once the goal is reached.
        if (spear ? me.getAttackStrengthScale(0f) < 1.0f || seenDist < minReach - margin : charge < goal) {
            return null;
        }
        // Out of reach, or still rising before a crit.
        boolean swingEarly = dist > swingFrom + earlyBy;
        if (swingEarly || (critPlan && rising)) {
            return null;
        }
        // Late swings wait a few ticks.
        if (lateBy > 0) {
            lateBy--;
            return null;
        }
        // A smash waits for a fall of over 1.5 blocks, still airborne.
        if (smashPlan && (me.fallDistance <= 1.5 || me.onGround())) {
            return null;
        }
        // Uppercuts punch only while rising from their jump.
        if (settings.uppercut && (riseTicks <= 0 || me.onGround() || me.getDeltaMovement().y <= 0)) {
            return null;
        }
        // Whether the look ray from min to max reach hits the box.
        Vec3 look = Player.calculateViewVector(pitch, yaw);
        Vec3 near = eyes.add(look.scale(minReach));
        // A spear's far end stretches by our forward speed along the look.
        Vec3 far = eyes.add(look.scale(maxReach + (spear ? Math.max(0.0, me.getKnownMovement().dot(look)) : 0.0)));
        // Also counts a hit on the box grown by the weapon's margin. Outside uppercuts, a swing
        // still goes out with onTarget false when this misses.
        boolean inReach = target.contains(near) || target.clip(near, far).isPresent()
                || (margin > 0 && target.inflate(margin).clip(near, far).isPresent());
        if (settings.uppercut && !inReach) {
            return null;
        }

        // Re-roll everything for the next swing. The punish log runs before critPlan is replaced,
        // so it reports this swing's plan.
        chargeGoal = nextChargeGoal();
        planTiming();
        smashPlan = false;
        if (CRIT_LOG && punishPlan) {
            LoggerFactory.getLogger("zenlero").info(String.format(
                    Locale.ROOT, "[ghostpunish] swing: crit %b charge %.2f dist %.2f hurt %d ago",
                    isCrit(me, charge), charge, seenDist, hurtTicks));
        }
        punishPlan = false;
        critPlan = !spear && !settings.uppercut && !settings.relentless && !settings.noCrits
                && random.nextDouble() < settings.critRate();
        critGamble = critPlan && tier() == GhostSettings.Difficulty.NORMAL && random.nextDouble() < GAMBLE;
        // Spacing is only planned for a swing that will not crit.
        spacePlan = !critPlan && !settings.relentless && (settings.hitSelect || random.nextDouble() < settings.spacing());
        return new Swing(inReach, seenDist, charge);
    }

    public record Swing(boolean onTarget, double seenReach, float charge) {
    }

    /** Told that our swing was reported; plans the sprint reset if it landed. */
    public void landed(boolean landed) {
        landedTicks = 0;
        if (!landed) {
            return;
        }
        // At least resprintAtLeast chance. Relentless always resets.
        if (settings.relentless || random.nextDouble() < Math.max(settings.resprint(), settings.resprintAtLeast)) {
            wtapTicks = 1;
            if (!settings.relentless && tier() == GhostSettings.Difficulty.PRO) {
                if (seenDist < 2.2 && random.nextDouble() < 0.35) {
                    // PRO close in may walk back for 1–2 ticks instead. wtapTicks stays 1, but
                    // move applies the S-tap after the W-tap, so backwards wins.
                    stapTicks = 1 + random.nextInt(2);
                } else {
                    wtapTicks = 1 + random.nextInt(2);
                }
            }
        } else {
            // No sprint for 10 to 24 ticks.
            noSprintTicks = 10 + random.nextInt(15);
        }
    }

    /** How far past its reach this swing is allowed to start, in blocks. */
    private double earlyBy;
    private int lateBy;
    private Vec3 prevSeen;
    /**
     * Roll, per swing, which kind of imperfection this one is. Never both.
     */
    private void planTiming() {
        earlyBy = 0;
        lateBy = 0;
        GhostSettings.Difficulty tier = tier();
        if (spear || settings.relentless || settings.uppercut
                || (tier != GhostSettings.Difficulty.EASY && tier != GhostSettings.Difficulty.NORMAL)) {
            return;
        }
        double roll = random.nextDouble();
        boolean easy = tier == GhostSettings.Difficulty.EASY;
        // EASY rolls 30% early, 30% late and 40% neither. NORMAL rolls 20%, 20% and 60%.
        double chance = easy ? 0.3 : 0.2;
        if (roll < chance) {
            earlyBy = easy ? 0.4 + random.nextDouble() * 0.5 : 0.3 + random.nextDouble() * 0.3;
        } else if (roll < 2 * chance) {
            lateBy = easy ? 2 + random.nextInt(5) : 1 + random.nextInt(4);
        }
        if (CRIT_LOG && (earlyBy > 0 || lateBy > 0)) {
            LoggerFactory.getLogger("zenlero").info(String.format(
                    Locale.ROOT, "[ghosttiming] next swing %s",
                    earlyBy > 0 ? String.format(Locale.ROOT, "early: from %.2f past its reach", earlyBy)
                            : "late: " + lateBy + " ticks"));
        }
    }

    /** What share of the target's actual movement the aim leads by. */
    private double anticipation() {
        return switch (tier()) {
            case EASY -> 0.5;
            case NORMAL -> 0.75;
            case HARD -> 0.9;
            default -> 1.0;
        };
    }

    GhostSettings.Difficulty tier() {
        return settings.rated ? GhostSettings.nearest(settings.rating) : settings.difficulty;
    }

    /** A random step offset of up to two either way, more often zero at higher tiers. */
    public int resetOffset() {
        GhostSettings.Difficulty tier = tier();
        // Chances of a 0, 1 or 2 step: PRO 0.75/0.22/0.03, HARD 0.6/0.3/0.1, others 0.4/0.4/0.2.
        // The sign is random.
        double zero = tier == GhostSettings.Difficulty.PRO ? 0.75
                : tier == GhostSettings.Difficulty.HARD ? 0.6 : 0.4;
        double one = tier == GhostSettings.Difficulty.PRO ? 0.22
                : tier == GhostSettings.Difficulty.HARD ? 0.3 : 0.4;
        double roll = random.nextDouble();
        int step = roll < zero ? 0 : roll < zero + one ? 1 : 2;
        return random.nextBoolean() ? step : -step;
    }

    public void move(Player me) {
        double swingFrom = swingFrom();
        double target = spear ? 1.0 : chargeGoal;
        float charge = me.getAttackStrengthScale(0.5f);
        float forward;
        boolean jump;
        double ticksToCharge = (target - charge) * me.getCurrentItemAttackStrengthDelay();
        // Uppercuts keep walking in when the charge is ready by the time they arrive.
        boolean punchable = settings.uppercut && ticksToCharge <= Math.max(0.0, seenDist - swingFrom) / CLOSING_SPEED + 1.0;
        if (punchable || seenDist > swingFrom - 0.4) {
            forward = 1.0f;
        } else if (seenDist < (spear ? minReach + 0.4 : 1.0)) {
            forward = -1.0f; // inside the minimum range, or into the foe (sword)
        } else {
            forward = 0.0f; // stop and swing from here
        }
        if ((spacePlan || settings.uppercut) && charge < target && !punchable) {
            double hold = spear ? swingFrom - 0.5 : swingFrom + (pro() ? 0.2 : 0.4);
            // Hold at a set distance with a ±0.3 dead band while charging up.
            forward = seenDist > hold + 0.3 ? 1.0f : seenDist < hold - 0.3 ? -1.0f : 0.0f;
        }
        if (settings.relentless) {
            forward = 1.0f; // never back off
        }
        // PRO rushes in after a landed hit.
        boolean rush = pro() && !spear && !settings.uppercut && !settings.relentless && landedTicks < 20
                && seenDist > swingFrom - 0.2 && !charging;
        if (rush) {
            forward = 1.0f;
        }
        if (wtapTicks > 0) { // W-tap: forward released
            wtapTicks--;
            forward = 0.0f;
        }
        // Checked after the W-tap so it overrides forward 0.
        if (stapTicks > 0) { // S-tap: walking backwards
            stapTicks--;
            forward = -1.0f;
        }
        if (noSprintTicks > 0) {
            noSprintTicks--;
        }
        // Re-rolled every 10–39 ticks. Direction 0 means no strafe.
        if (--strafeTicks <= 0) {
            strafeTicks = 10 + random.nextInt(30);
            strafeDir = !settings.noStrafe && random.nextDouble() < settings.strafe() ? random.nextBoolean() ? 1 : -1
                    : 0;
        }
        // Jump for a planned crit when charged and close enough.
        boolean critSafe = critSafe();
        // Crit jump only from the ground, above a tier's charge, within a window around swingFrom,
        // not closer than 1.2, and only when critSafe allows.
        jump = critPlan && me.onGround() && charge > (pro() ? 0.55f : 0.75f) && seenDist < swingFrom + (pro() ? 1.6 : 1.0) && seenDist > 1.2 && critSafe;
        // The uppercut jumps when the target will be in reach within a few ticks.
        if (punchable && me.onGround() && seenDist - swingFrom <= (Math.max(0.0, closing) + JUMP_LIFT) * REACH_IN_TICKS) {
            jump = true;
            riseTicks = RISE_TICKS;
        }
        if (rush && !critPlan && me.onGround() && seenDist > swingFrom + 0.9 && wtapTicks == 0) {
            jump = true;
        }
        if (CRIT_LOG && critPlan && me.onGround() && charge > 0.5f) {
            LoggerFactory.getLogger("zenlero").info(String.format(
                    Locale.ROOT, "[ghostcrit] plan: charge %.2f dist %.2f (jump from under %.2f) safe %b (knocked away %b, landed %d ago, your charge %.2f, hurt %d ago) jump %b",
                    charge, seenDist, swingFrom + (pro() ? 0.8 : 1.0), critSafe, knockedAway(), landedTicks, foeCharge, hurtTicks, jump));
        }
        if (me.horizontalCollision && me.onGround() && forward > 0) { // Get around walls
            jump = true;
        }
        // No sprinting in the air before a crit or smash.
        boolean sprint = forward > 0.0f && noSprintTicks == 0 && (!(critPlan || smashPlan) || me.onGround());

        if (spear && mayCharge) {
            chargePlan(me);
        }
        // A running charge overrides all other movement: straight ahead sprinting, jumping only
        // into walls.
        if (charging) {
            me.xxa = 0.0f;
            me.zza = 1.0f;
            me.setSprinting(true);
            me.setJumping(me.horizontalCollision && me.onGround());
            return;
        }
        if (retreatTicks > 0) {
            // Retreat also ends early once farther than 6.5 blocks.
            retreatTicks = seenDist > RETREAT_TO ? 0 : retreatTicks - 1;
            forward = -1.0f;
            sprint = false;
            strafeDir = 0;
        }

        // Strafe only when close, and not while punching or rushing.
        me.xxa = seenDist < 5.0 && !punchable && !rush ? strafeDir : 0.0f;
        me.zza = forward;
        me.setSprinting(sprint);
        me.setJumping(jump);
    }

    private float orbitAngle;

    private void chargePlan(Player me) {
        if (charging) {
            // A charge ends on timeout or within 1.4 blocks. Either way a 40-tick retreat follows.
            if (--chargeTicks <= 0 || seenDist < CHARGE_STOP) {
                charging = false;
                retreatTicks = RETREAT_TICKS;
            }
            return;
        }
        // Charges start only on the ground between 6 and 10 blocks.
        if (retreatTicks > 0 || !me.onGround() || seenDist < CHARGE_FROM || seenDist > CHARGE_TO) {
            return;
        }
        KineticWeapon kinetic = me.getMainHandItem().get(DataComponents.KINETIC_WEAPON);
        // Per-tick chance of chargeRate / 20. A rate of 1 gives 5% a tick, about once a second.
        if (kinetic != null && random.nextDouble() < settings.chargeRate() / 20.0) {
            // The charge lasts as long as the weapon's damage use.
            chargeTicks = kinetic.computeDamageUseDuration();
            charging = true;
        }
    }

    /** After a hit, reset and turn the orbit the other way. */
    public void cheatHit() {
        resetTicks = 12;
        orbitDir = -orbitDir;
    }

    /** Cheat movement: orbit the target and dash through it after each hit. */
    public void cheatMove(Player me) {
        if (seen == null) {
            return;
        }

        // After a hit, run forward until landed, then dash.
        if (resetTicks > 0) {
            resetTicks--;
            me.xxa = 0.0f;
            me.zza = 1.0f;
            me.setSprinting(true);
            me.setJumping(false);
            // The first two ticks always run forward. After that the run ends on landing or when
            // the count reaches zero, and a 14-tick dash follows.
            if (resetTicks > 0 && (resetTicks >= 10 || !me.onGround())) {
                return;
            }
            resetTicks = 0;
            dashTicks = 14;
            dashStart = true;
        }

        Vec3 foe = seen.getCenter();
        Vec3 pos = me.position();
        double dX = pos.x - foe.x;
        double dZ = pos.z - foe.z;
        double dist = Math.sqrt(dX * dX + dZ * dZ);

        // A dash heads for the point opposite us across the target.
        if (dashStart) {
            // Aim the dash at the opposite side, remembering the unit vector from the target to
            // us. When on top of the target, +X stands in.
            orbitAngle = (float) Math.toDegrees(Math.atan2(dZ, dX)) + 180.0f;
            dashFromX = dist > 0.001 ? dX / dist : 1;
            dashFromZ = dist > 0.001 ? dZ / dist : 0;
            dashStart = false;
        }
        if (dashTicks > 0) {
            // Ends once far enough past the target.
            dashTicks = dX * dashFromX + dZ * dashFromZ < -(swingFrom() - 0.6) ? 0 : dashTicks - 1;
        } else {
            if (--orbitTicks <= 0) {
                orbitTicks = 20 + random.nextInt(40);
                if (random.nextDouble() < 0.4) {
                    orbitDir = -orbitDir;
                }
            }
            // Orbit point 35 degrees around from our current bearing, in orbitDir's direction.
            orbitAngle = (float) Math.toDegrees(Math.atan2(dZ, dX)) + orbitDir * 35.0f;
        }

        Vec3 want;
        if (dist > 6.0 && dashTicks == 0) {
            // Too far: head straight for them.
            want = new Vec3(foe.x, pos.y, foe.z);
        } else {
            // Radius swings ±0.4 around swingFrom - 0.3, repeating about every 42 ticks.
            double radius = swingFrom() - 0.3 + Math.sin(me.tickCount * 0.15) * 0.4;
            double angle = Math.toRadians(orbitAngle);
            want = new Vec3(foe.x + Math.cos(angle) * radius, pos.y, foe.z + Math.sin(angle) * radius);
        }

        double toX = want.x - pos.x;
        double toZ = want.z - pos.z;
        double left = Math.sqrt(toX * toX + toZ * toZ);
        // Never step past the wanted point.
        double speed = Math.min(left, dashTicks > 0 ? DASH_SPEED : CHEAT_SPEED);
        me.setDeltaMovement(
                left < 0.001 ? 0 : toX / left * speed,
                me.onGround() ? 0.42 : me.getDeltaMovement().y,
                left < 0.001 ? 0 : toZ / left * speed);
        me.xxa = 0.0f;
        me.zza = 0.0f;
        me.setSprinting(true);
        me.setJumping(false);
    }

    static final double OUT_OF_THEIR_REACH = 3.3;

    /** Smoothed closing speed used when timing an uppercut jump. */
    static final double CLOSING_SPEED = 0.35;

    static final double JUMP_LIFT = 0.1;

    static final double REACH_IN_TICKS = 4.0;

    private float swerve;

    /** Whether to jump to reset the knockback of the hit just taken. */
    public boolean jumpResets(Player me) {
        return me.onGround() && !charging && !me.isShiftKeyDown() && !settings.relentless
                && random.nextDouble() < Math.max(settings.jumpReset(), settings.jumpResetAtLeast);
    }

    /** The velocity after a jump reset: a jump, plus the sprint-jump boost along the yaw when sprinting. */
    public static Vec3 jumpReset(Player me, Vec3 motion) {
        if (!me.onGround()) {
            return motion;
        }
        if (!me.isSprinting()) {
            return new Vec3(motion.x, 0.42, motion.z);
        }
        // Degrees to radians. The 0.2 push along the facing is the sprint-jump boost.
        float yaw = me.getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(motion.x - Mth.sin(yaw) * 0.2, 0.42, motion.z + Mth.cos(yaw) * 0.2);
    }

    public static boolean isCrit(Player me, float charge) {
        // Charge must exceed 0.9, airborne and falling, and not climbing, swimming, restricted,
        // riding or sprinting.
        return charge > 0.9f && me.fallDistance > 0.0 && !me.onGround() && !me.onClimbable()
                && !me.isInWater() && !me.isMobilityRestricted() && !me.isPassenger()
                && !me.isSprinting(); // Vanilla blocks the crit while sprinting
    }

    public static void stand(Player me) {
        me.xxa = 0.0f;
        me.zza = 0.0f;
        me.setSprinting(false);
        me.setJumping(false);
    }

    /** Walk away from a threat, swerving. */
    public void flee(Player me, AABB threat) {
        Vec3 center = threat.getCenter();
        Vec3 pos = me.position();
        double dX = pos.x - center.x;
        double dZ = pos.z - center.z;
        double dist = Math.sqrt(dX * dX + dZ * dZ);

        // Random walk of the swerve, held within ±45 degrees.
        swerve = Mth.clamp(swerve + (float) random.nextGaussian() * 4.0f, -45.0f, 45.0f);
        // Faces away from the threat.
        float yaw = (float) Math.toDegrees(Math.atan2(dZ, dX)) - 90.0f + swerve;
        me.setYRot(yaw);
        me.setYHeadRot(yaw);
        me.setXRot(0.0f);

        if (--strafeTicks <= 0) {
            strafeTicks = 15 + random.nextInt(25);
            strafeDir = random.nextInt(3) - 1;
        }
        me.zza = dist < 7.0 ? 0.7f : 0.0f;
        me.xxa = strafeDir * 0.6f;
        me.setSprinting(false);
        me.setJumping(me.onGround() && (me.horizontalCollision || random.nextDouble() < 0.02));
    }

    /** Whether the given point is within 90 degrees of where this entity faces, on the horizontal plane. */
    public static boolean facing(LivingEntity entity, Vec3 point) {
        // Players use body yaw, others use head yaw.
        Vec3 look = Vec3.directionFromRotation(0.0f, entity instanceof Player ? entity.getYRot() : entity.getYHeadRot());
        Vec3 to = point.subtract(entity.position());
        Vec3 flat = new Vec3(to.x, 0.0, to.z);
        // A point directly above or below counts as faced.
        if (flat.lengthSqr() < 1.0e-6) {
            return true;
        }
        return Math.toDegrees(Math.acos(Mth.clamp(flat.normalize().dot(look), -1.0, 1.0))) <= 90.0;
    }

    /** Their ground speed over the last tick, in blocks a second. */
    public double targetSpeed() {
        int size = history.size();
        if (size < 2) {
            return 0.0;
        }
        Vec3 prev = history.get(size - 2).getCenter();
        Vec3 last = history.get(size - 1).getCenter();
        // Blocks a tick times 20 ticks a second.
        return Math.sqrt(Mth.square(last.x - prev.x) + Mth.square(last.z - prev.z)) * 20.0;
    }

    private double swingFrom() {
        return maxReach * settings.reachUse();
    }

    /** A random charge goal between the minimum and full. */
    private double nextChargeGoal() {
        // Uppercut and relentless play never aim below 0.92, and nothing goes below
        // minChargeAtLeast.
        double floor = Math.max(settings.uppercut || settings.relentless
                ? Math.max(UPPERCUT_CHARGE, settings.minCharge()) : settings.minCharge(), settings.minChargeAtLeast);
        // Uniform between the floor and 1. The min keeps a floor above 1 at 1.
        return Math.min(1.0, floor + random.nextDouble() * (1.0 - floor));
    }

    /** Their hitbox {@code ticksAgo} ticks back, interpolated between ticks. */
    private AABB boxAgo(double ticksAgo) {
        int size = history.size();
        if (size == 0) {
            // Only reached with an empty history, which aim never has because it adds the box
            // first. The result here may be null.
            return seen;
        }
        // Fractional index into history, clamped to the oldest box. For example, size 10 and 2.6
        // ticks ago give at = 6.4, so the result is box 6 moved 0.4 of the way toward box 7.
        double at = Math.max(0, size - 1 - ticksAgo);
        int lower = (int) Math.floor(at);
        int upper = Math.min(size - 1, lower + 1);
        AABB box = history.get(lower);
        Vec3 shift = history.get(upper).getCenter().subtract(box.getCenter()).scale(at - lower);
        return box.move(shift);
    }
}
