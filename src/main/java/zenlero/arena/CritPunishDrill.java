package zenlero.arena;

import java.util.List;
import java.util.Locale;

import zenlero.Dev;
import zenlero.Fight;
import zenlero.ZenleRoClient;
import zenlero.ghost.GhostBrain;
import zenlero.ghost.GhostSettings;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

import org.slf4j.LoggerFactory;

/** The ghost keeps fighting: every hit lifts whoever took it, and the one falling can crit back
 *  without a jump by letting go of sprint and swinging at full charge. Scores your punishes of
 *  its hits and keeps the crit chain going; it punishes yours the same way. */
public final class CritPunishDrill extends Drill {

    private static final double CLOSE = 2.0;      // the ghost closes in to here while grounded
    private static final double SWING_FROM = 2.6;  // grounded, it only swings from within this
    private static final int WINDOW_MAX = 30;      // ticks to punish after its hit before it's too late
    private static final boolean TEST_PUNISH = Dev.flag("zenlero.testCritPunish");

    // the ghost's traded-hit crit game
    private boolean ghostAir, ghostLifted, ghostPunishing, itsCrit;
    private boolean sprintNext;
    private int liftTick, punishAt;
    private int strafe, strafeTicks;

    // your punish window, per hit taken
    private boolean window, lifted;
    private int hurtTick;
    private int chain;
    int taken, kbCrits, jumpCrits, plain, underCharged, grounded, missed, rehit, neutral, itsPunishes, bestChain;

    @Override
    public String name() {
        return "Crit punish drill";
    }

    @Override
    public String id() {
        return "critpunish";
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
    public String intro() {
        return "Crit punish drill: the ghost keeps fighting. Each hit lifts whoever took it: on the way down, let go of sprint and hit with full charge. That's a crit without a jump. Punish its hits before you land; it punishes yours the same way. Keep the crit chain going.";
    }

    @Override
    protected void resetRound() {
        itsCrit = ghostPunishing = ghostAir = ghostLifted = lifted = window = false;
        // bestChain is per round and resets with the rest.
        chain = bestChain = taken = kbCrits = jumpCrits = plain = underCharged = grounded = missed = rehit = neutral = itsPunishes = 0;
    }

    private static double sprintShare(GhostSettings.Difficulty d) {
        return switch (d) {
            case EASY -> 0.2;
            case NORMAL -> 0.3;
            case HARD -> 0.4;
            case PRO -> 0.45;
        };
    }

    private static double punishChance(GhostSettings.Difficulty d) {
        return switch (d) {
            case EASY -> 0.25;
            case NORMAL -> 0.5;
            case HARD -> 0.75;
            case PRO -> 0.95;
        };
    }

    /**
     * Counted in ticks after the lift: three times in four 8 to 11, otherwise 5 to 7.
     */
    private int nextPunishAt() {
        // mostly late in the fall, sometimes early
        return random.nextDouble() < 0.75 ? 8 + random.nextInt(4) : 5 + random.nextInt(3);
    }

    @Override
    boolean ghostActs(ArenaGhost ghost, LivingEntity player, GhostBrain brain) {
        var d = ghost.settings.difficulty;
        double dx = player.getX() - ghost.getX(), dz = player.getZ() - ghost.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);

        if (!ghost.onGround()) ghostAir = true;
        else if (ghostAir) {  // just landed: the crit punish is over, on to the next trade
            // Landing ends a lifted fall, so its punish plan is dropped here. The next lift draws
            // a new one in onHit.
            ghostAir = false;
            ghostLifted = ghostPunishing = false;
        }
        // only plan crits while falling into a punish
        if (ghostPunishing && !ghost.onGround()) brain.planCrit();

        var swing = brain.aim(ghost, player.getBoundingBox());
        ghost.setJumping(false);

        // test-only: keep the player looking at the ghost
        if (TEST_PUNISH) player.lookAt(EntityAnchorArgument.Anchor.EYES, ghost.getEyePosition());

        if (ghost.onGround()) {
            ghost.zza = dist > CLOSE ? 1 : 0;
            // drift side to side
            if (--strafeTicks <= 0) {
                strafeTicks = 10 + random.nextInt(20);
                // Strafe is -1, 0 or 1, held for 10 to 29 ticks.
                strafe = random.nextInt(3) - 1;
            }
            // Strafes only within 4; farther out it just closes in.
            ghost.xxa = dist < 4 ? strafe : 0;
            // Sprints when farther than 3.5, or when the last swing drew sprintNext. That draw
            // holds for every tick until its next swing.
            ghost.setSprinting(dist > 3.5 || sprintNext);
            if (swing != null && dist > SWING_FROM) swing = null;  // grounded: only swing from close in
        } else {
            // in the air: drive toward the player, and drop sprint when going for the crit punish
            ghost.zza = 1;
            ghost.xxa = 0;
            // Sprinting rules out a crit, so a punishing fall lets go of it. Any other fall keeps
            // sprinting.
            ghost.setSprinting(!ghostPunishing);
            // hold a punishing swing until its planned tick in the fall
            if (swing != null && ghostPunishing && ticks - liftTick < punishAt) swing = null;
        }

        // its hit is a crit punish when it's falling after a lift, not sprinting, at full charge
        if (swing != null) {
            // Set on every swing and read back, then cleared, in onHurt, so that verdict can tell
            // its crit punish from a plain hit. The 0.9 charge cut is the same one blocker and the
            // under-charged verdict use.
            itsCrit = ghostLifted && !ghost.onGround() && ghost.fallDistance > 0
                    && !ghost.isSprinting() && swing.charge() > 0.9f;
            if (TEST_PUNISH) LoggerFactory.getLogger("zenlero").info(String.format(Locale.ROOT,
                    "[critpunish] ghost swings t+%d: ground %b fall %.2f sprint %b charge %.2f dist %.2f lifted %b punishing %b crit %b",
                    ticks - liftTick, ghost.onGround(), ghost.fallDistance, ghost.isSprinting(),
                    swing.charge(), dist, ghostLifted, ghostPunishing, itsCrit));
            ghost.strike(player, swing);
            // sprint into the next swing now and then, more often on harder ghosts
            sprintNext = random.nextDouble() < sprintShare(d);
        }

        // Your punish window is tracked only when the target is a Player.
        if (player instanceof Player p) watchWindow(p, ghost);
        return true;
    }

    /** Tracks your punish window after its hit: closes it when you land or take too long. */
    private void watchWindow(Player player, ArenaGhost ghost) {
        if (!window) return;
        int t = ticks - hurtTick;
        if (!player.onGround()) lifted = true;
        if (TEST_PUNISH) LoggerFactory.getLogger("zenlero").info(String.format(Locale.ROOT,
                "[critpunish] t+%d ground %b vy %.3f fall %.2f charge %.2f dist %.2f sprint %b chain %d",
                t, player.onGround(), player.getDeltaMovement().y, player.fallDistance,
                player.getAttackStrengthScale(0.5f), player.distanceTo(ghost), player.isSprinting(), chain));
        // test-only: swing for the player as soon as a crit is possible
        if (TEST_PUNISH && !player.onGround() && player.fallDistance > 0 && player.getAttackStrengthScale(0.5f) > 0.9f
                && player.distanceTo(ghost) < 3.2d) {
            player.setSprinting(false);
            ZenleRoClient.FIGHT.onAttack(player, ghost, new EntityHitResult(ghost));
            player.attack(ghost);
        }
        if (!window) return;  // the test swing may have just scored
        // the opening is mid-air: close on landing, or on running out of time
        if ((lifted || t > 3) && player.onGround() && t >= 2) {
            // Only reached from t = 2 on, so the hit tick, while you are still grounded, never
            // closes the window. If the knockback never lifts you, you are closed out from t = 4
            // on.
            closeMissed();
            verdict("You landed: no punish", 0xFFFFFF55, 0);
        } else if (t > WINDOW_MAX) {
            // With WINDOW_MAX at 30, the window closes at t = 31 at the latest.
            closeMissed();
            verdict("Too slow: no punish", 0xFFFFFF55, 0);
        }
    }

    private void closeMissed() {
        window = false;
        missed++;
        chain = 0;
    }

    @Override
    void onHurt() {
        taken++;
        // The window is reopened below anyway, so a rehit restarts the timing from this hit.
        if (window) {
            // it hit you again before you punished
            rehit++;
            chain = 0;
            verdict("It hit you again first", 0xFFFF5555, -25);
        } else if (itsCrit) {
            // you ate its crit punish: punish it back
            itsPunishes++;
            verdict("It crit-punished your hit: punish it back", 0xFF55FFFF, 0);
        }
        window = true;
        lifted = false;
        hurtTick = ticks;
        // Consumed here so an old crit flag can't label a later hit.
        itsCrit = false;
    }

    @Override
    void onHit(Fight.Swing s, boolean landed) {
        super.onHit(s, landed);
        if (s == null) return;
        var ghost = Arena.ghost();

        // every hit of yours lifts them: their chance to crit you back arrives too
        if (landed && ghost != null) {
            // Only a hit flagged as landed lifts it. Both punishAt and whether it punishes at
            // all are drawn afresh per lift; on HARD, three lifts in four become punishes.
            ghostLifted = true;
            liftTick = ticks;
            punishAt = nextPunishAt();
            ghostPunishing = random.nextDouble() < punishChance(ghost.settings.difficulty);
        }

        if (!window) {
            neutral++;
            verdict("Opening hit: now it punishes back", 0xFFAAAAAA, 0);
            return;
        }
        // Any hit inside the window closes it, so only the first hit after its hit is scored as a
        // punish.
        window = false;
        int t = ticks - hurtTick;

        if (s.crit()) {
            // a crit off your own jump isn't a knockback crit
            boolean off = s.sinceJump() >= 0 && s.sinceJump() <= t + 1;
            // The crit counts as off your own jump when sinceJump runs from 0 to t + 1. Hurt at
            // tick 100 and hit at 108 gives t = 8, so a jump 0 to 9 ticks back. A negative
            // sinceJump never counts.
            if (off) {
                jumpCrits++;
                chain = 0;
                verdict(String.format(Locale.ROOT, "Crit, but off your own jump (from %.2f)", s.reach()), 0xFFFFFF55, 40);
            } else {
                kbCrits++;
                chain++;
                bestChain = Math.max(bestChain, chain);
                // Chain 1 gives 100 and chain 2 gives 120. The bonus stops growing at chain 11, at
                // 300.
                int bonus = 100 + 20 * Math.min(chain - 1, 10);
                var label = chain >= 2 ? "Crit chain ×" + chain : "KB crit punish";
                verdict(String.format(Locale.ROOT, "%s: %d ticks after its hit, from %.2f", label, t, s.reach()),
                        0xFF55FF55, bonus);
            }
        } else {
            // Every punish that doesn't crit breaks the chain, as do a jump crit, a rehit and a
            // closed-out window.
            chain = 0;
            if (s.charge() <= 0.9f) {
                underCharged++;
                verdict(String.format(Locale.ROOT, "No crit: under-charged (%d%%)", pct(s.charge())), 0xFFFF5555, -15);
            } else if (Arena.player() != null && Arena.player().onGround()) {
                grounded++;
                verdict("No crit: you'd landed. Hit on the way down", 0xFFFFFF55, 10);
            } else {
                plain++;
                verdict("No crit: " + s.noCrit(), 0xFFFFFF55, 10);
            }
        }
    }

    /** Why a swing right now wouldn't crit, or null if it would */
    private static String blocker(Player p) {
        // Checks run in this order, so only the first reason that applies is shown.
        if (p.getAttackStrengthScale(0.5f) <= 0.9f) return "charging";
        if (p.isSprinting()) return "sprinting: let go of it";
        if (p.onGround()) return "on the ground";
        if (!(p.fallDistance > 0)) return "going up: wait for the fall";
        return null;
    }

    @Override
    public List<Row> rows() {
        Row state;
        var p = Arena.player();
        if (window && p != null) {
            var why = blocker(p);
            state = new Row(why == null ? "Punish now: CRIT" : "Punish: no crit yet (" + why + ")",
                    why == null ? 0xFF55FF55 : 0xFFFFFF55);
        } else {
            var charge = p == null ? "-" : pct(p.getAttackStrengthScale(0.5f)) + "%";
            state = new Row("Fight on: its hit is your opening · charge " + charge, 0xFFAAAAAA);
        }
        // The bar is KB crits over hits taken. Its colour is green from 60%, yellow from 30% and
        // red below; 2 of 5 is 40%, so yellow. With nothing taken the bar is 0 and the colour -1.
        return List.of(
                state,
                new Row(String.format(Locale.ROOT, "KB crits %d/%d of its hits (%d%%) · chain %d · best %d",
                        kbCrits, taken, pct(kbCrits, taken), chain, bestChain),
                        taken == 0 ? 0f : (float) kbCrits / taken,
                        taken == 0 ? -1 : kbCrits >= taken * 0.6 ? 0xFF55FF55 : kbCrits >= taken * 0.3 ? 0xFFFFFF55 : 0xFFFF5555),
                new Row(String.format(Locale.ROOT, "No crit %d · under-charged %d · landed %d · hit again %d · its punishes %d",
                        plain + grounded, underCharged, missed, rehit, itsPunishes),
                        rehit + underCharged == 0 ? -1 : 0xFFFFFF55));
    }

    @Override
    public String hint() {
        return "+100 crit off its knockback, +20 more each in a chain · +40 off your own jump · +10 plain hit · -15 under-charged · -25 it hits again first";
    }

    @Override
    protected String summary() {
        return String.format(Locale.ROOT,
                "KB crits %d/%d of its hits · best chain %d · jump crits %d · no crit %d · under-charged %d · landed %d · hit again %d · its punishes %d",
                kbCrits, taken, bestChain, jumpCrits, plain + grounded, underCharged, missed, rehit, itsPunishes);
    }

    @Override
    protected List<String> tips() {
        var t = list();
        if (taken == 0) {
            t.add("It landed no hits this round. Let it hit you: its hit is your opening.");
            return t;
        }
        // Only reached once hits were taken. A round with none gets just the tip above.
        if (kbCrits == 0 && plain + grounded + jumpCrits + underCharged == 0) {
            t.add("No punishes this round. After its hit, hold W toward it and swing as you come down.");
            return t;
        }
        if (plain >= 2) t.add(plain + " punishes in the air didn't crit. Let go of sprint when its hit lands, and swing once you're past the top.");
        // missed must reach half of taken and at least 2. With 10 hits taken, that is 5 landings.
        if (grounded >= 2 || missed >= Math.max(2, taken / 2))
            t.add("You touched down " + (grounded + missed) + " times before punishing. Swing earlier, while you're still falling; hold W in the air to come back into reach.");
        if (underCharged >= 2) t.add(underCharged + " punishes were under-charged. Don't swing between its hits: keep your charge for the fall.");
        if (jumpCrits >= 2) t.add(jumpCrits + " crits came off your own jump. No need to: its knockback already has you falling.");
        if (rehit >= 2) t.add("It hit you again first " + rehit + " times. Punish on the way down, before it's charged again.");
        if (itsPunishes >= 3 && itsPunishes > kbCrits)
            t.add("It crit-punished you " + itsPunishes + " times. That's the chain: take its crit, and crit it back on your way down.");
        // Needs 70% of at least five hits, e.g. 4 KB crits from 5 taken.
        if (kbCrits >= taken * 0.7 && taken >= 5) t.add("Great punishes. Try a harder ghost: sprint knockback sends you farther, and it punishes back more.");
        return t;
    }
}
