package zenlero.arena;

import java.util.List;
import java.util.Locale;

import zenlero.Dev;
import zenlero.Fight;
import zenlero.ghost.GhostBrain;
import zenlero.ghost.GhostSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;

/** The ghost runs in and jumps for a crit; hit it in the air before its crit lands. A read
 *  that knocks it out of the air stops the crit. Harder ghosts fake the jump, and a swing at
 *  a fake counts as baited. */
public final class CritReadDrill extends Drill {

    /**
     * HOLD leads to RUN. RUN leads to AIR on a real jump, or straight back to HOLD on a fake. AIR
     * returns to HOLD on landing.
     */
    private enum Phase { HOLD, RUN, AIR }

    private static final boolean TEST_AIR_HIT = Dev.flag("zenlero.testAirHit");

    private static final double HOLD_AT = 6.5;       // hold this far: outside jump range, inside the run-up
    private static final double HOLD_SLACK = 0.5;
    private static final int BAIT_TICKS = 12;        // a swing within this many ticks of a fake is a bait
    private static final int TOP_AFTER = 2;          // air ticks before touching ground counts as landing

    private Phase phase = Phase.HOLD;
    private int wait = 20, strafe, strafeTicks, airTicks;
    private boolean swung, landed, read, fake, baitCounted;
    private int baitUntil;
    int jumps, reads, early, stopped, stillLanded, taken, late, baited, fakes;

    @Override
    public String name() {
        return "Crit read drill";
    }

    @Override
    public String id() {
        return "critread";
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
        return "Crit read drill: the ghost runs in and jumps for a crit. Read the jump and hit it in the air, before its crit lands. With ping it can still land: the read is what scores. Harder ghosts fake the jump.";
    }

    @Override
    protected void resetRound() {
        phase = Phase.HOLD;
        wait = 20;
        swung = landed = read = fake = baitCounted = false;
        baitUntil = 0;
        jumps = reads = early = stopped = stillLanded = taken = late = baited = fakes = 0;
    }

    /**
     * Every jump range is below HOLD_AT - HOLD_SLACK = 6.0, so each jump needs a run-in from the
     * stand-off.
     */
    private static double jumpAt(GhostSettings.Difficulty d) {
        return switch (d) {
            case EASY -> 4.2;
            case NORMAL -> 4.5;
            case HARD -> 4.8;
            case PRO -> 5.0;
        };
    }

    private static double fakeChance(GhostSettings.Difficulty d) {
        return switch (d) {
            // EASY never fakes.
            case EASY -> 0.0;
            case NORMAL -> 0.15;
            case HARD -> 0.30;
            case PRO -> 0.40;
        };
    }

    private static int waitTicks(GhostSettings.Difficulty d) {
        return switch (d) {
            case EASY -> 30;
            case NORMAL -> 25;
            case HARD -> 20;
            case PRO -> 15;
        };
    }

    private void standOff(GhostSettings.Difficulty d) {
        phase = Phase.HOLD;
        // For example, NORMAL waits 25 to 44 ticks.
        wait = waitTicks(d) + random.nextInt(20);
    }

    @Override
    boolean ghostActs(ArenaGhost ghost, LivingEntity player, GhostBrain brain) {
        var d = ghost.settings.difficulty;
        double dx = player.getX() - ghost.getX(), dz = player.getZ() - ghost.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);

        if (phase == Phase.AIR) brain.planCrit();  // plan crits only during its jump
        var swing = brain.aim(ghost, player.getBoundingBox());
        ghost.xxa = 0;
        ghost.setJumping(false);

        switch (phase) {
            case HOLD -> {
                // stand just out of jump range so it can time its own run; strafe to make you track it
                ghost.zza = dist < HOLD_AT - HOLD_SLACK ? -1 : dist > HOLD_AT + HOLD_SLACK ? 1 : 0;
                if (--strafeTicks <= 0) {
                    strafeTicks = 10 + random.nextInt(20);
                    strafe = random.nextInt(3) - 1;
                }
                ghost.xxa = strafe;
                // Sprints only while closing in. Backing off, or holding inside the 6.0 to 7.0
                // band, goes at walking pace.
                ghost.setSprinting(ghost.zza > 0);
                // A run starts only from the ground once wait runs out. Whether it fakes is drawn
                // once per run.
                if (--wait <= 0 && ghost.onGround()) {
                    phase = Phase.RUN;
                    fake = random.nextDouble() < fakeChance(d);
                    baitCounted = false;
                }
            }
            case RUN -> {
                ghost.zza = 1;
                ghost.setSprinting(true);
                if (dist <= jumpAt(d) && ghost.onGround()) {
                    if (fake) {  // stops dead at the jump range instead
                        fakes++;
                        // For 12 ticks after the stop, a swing at air still counts as baited.
                        baitUntil = ticks + BAIT_TICKS;
                        standOff(d);
                    } else {
                        ghost.setJumping(true);
                        jumps++;
                        // Per-jump flags are cleared so each jump is scored once.
                        swung = landed = read = false;
                        airTicks = 0;
                        phase = Phase.AIR;
                    }
                }
            }
            case AIR -> {
                airTicks++;
                // test-only: hit the ghost two ticks into its jump
                if (TEST_AIR_HIT && airTicks == 2 && player instanceof Player p)
                    p.attack(ghost);
                ghost.zza = 1;
                // sprint on the way up, let go of it for the fall
                ghost.setSprinting(ghost.getDeltaMovement().y > 0);
                // one swing per jump
                if (swing != null && !swung) {
                    swung = true;
                    ghost.strike(player, swing);
                }
                // Ground contact in the first TOP_AFTER air ticks doesn't end the jump, so it
                // can't finish on the tick it leaves the ground.
                if (airTicks > TOP_AFTER && ghost.onGround()) {
                    finishJump();
                    standOff(d);
                }
            }
        }
        return true;
    }

    private void finishJump() {
        if (landed) return;  // already scored at hurt time
        if (read) {          // knocked out of the air: it can't crit
            stopped++;
            verdict("Knocked out of the air: no crit", 0xFF55FF55, 50);
        } else {
            verdict("It came down: no read", 0xFFFFFF55, 0);
        }
    }

    @Override
    void onHit(Fight.Swing s, boolean connected) {
        super.onHit(s, connected);
        // Only swings with the flag set are classified. Others are left to super.onHit.
        if (s == null || !connected) return;
        var ghost = Arena.ghost();
        // classify by the ghost's position: only a hit during its jump is a read
        boolean airborne = ghost != null && phase == Phase.AIR && !ghost.onGround();
        if (!airborne) {
            verdict("On the ground: no read", 0xFFAAAAAA, 0);
            return;
        }
        if (read) return;  // already read this jump
        // landed is set by onHurt during AIR, so a hit after its hit is late.
        if (landed) {
            late++;
            verdict("Too late: its crit had landed", 0xFFFFFF55, 0);
            return;
        }
        read = true;
        reads++;
        boolean rising = ghost.getDeltaMovement().y > 0;  // hit it before the apex
        if (rising) early++;
        verdict(String.format(Locale.ROOT,
                        rising ? "Early read: on its way up, from %.2f" : "Read: on its way down, from %.2f",
                        s.reach()),
                0xFF55FF55, rising ? 120 : 100);
    }

    @Override
    void onHurt() {
        if (phase != Phase.AIR) return;  // grounded: its basic swings, not the read
        // Marks the jump as scored, so finishJump adds no second verdict.
        landed = true;
        if (read) {
            stillLanded++;
            verdict("Good read, but it still landed: its delay", 0xFFFFFF55, 0);
        } else {
            taken++;
            verdict("Its crit landed first", 0xFFFF5555, -25);
        }
    }

    @Override
    void onClick() {
        super.onClick();
        // clicks on an entity are scored as hits; a swing at air is a bait during a fake,
        // or too early once it's out of its stand-off
        HitResult hitResult = Minecraft.getInstance().hitResult;
        if (hitResult != null && hitResult.getType() == HitResult.Type.ENTITY) return;
        // A swing is baited during a run that will fake, or within BAIT_TICKS after the stop.
        // Clearing baitUntil means later swings at air in that stand-off don't count again.
        if (ticks < baitUntil || (phase == Phase.RUN && fake)) {
            if (!baitCounted) baited++; // one bait per fake
            baitCounted = true;
            baitUntil = 0;
            verdict("Baited: it never jumped", 0xFFFFFF55, -15);
        } else if (phase != Phase.HOLD) {
            verdict("Too early: it wasn't in reach", 0xFFFFFF55, -5);
        }
    }

    @Override
    public List<Row> rows() {
        // Green from 60% reads, e.g. 3 of 5. With no jumps the colour is -1.
        return List.of(
                new Row(String.format(Locale.ROOT, "Reads %d/%d jumps (%d%%) · %d on its way up", reads, jumps, pct(reads, jumps), early),
                        jumps == 0 ? 0f : (float) reads / jumps,
                        jumps == 0 ? -1 : reads >= jumps * 0.6 ? 0xFF55FF55 : 0xFFFFFF55),
                new Row(String.format(Locale.ROOT, "Knocked out %d · still landed %d · crits taken %d", stopped, stillLanded, taken), -1),
                new Row(String.format(Locale.ROOT, "Fakes %d · baited %d", fakes, baited), baited == 0 ? -1 : 0xFFFFFF55));
    }

    @Override
    public String hint() {
        return "+120 on its way up · +100 on its way down · +50 it never lands · -25 its crit lands";
    }

    @Override
    protected String summary() {
        return String.format(Locale.ROOT,
                "reads %d/%d jumps · %d on its way up · %d knocked out · %d still landed · %d crits taken · baited %d",
                reads, jumps, early, stopped, stillLanded, taken, baited);
    }

    @Override
    protected List<String> tips() {
        var t = list();
        if (reads == 0) {
            t.add("No reads this round. Watch its feet: when they leave the ground, swing as it comes into your reach.");
            return t;
        }
        // taken counts only crits landed during its jumps.
        if (taken >= 2 && taken > reads)
            t.add("Its crit landed first " + taken + " times. Swing as it leaves the ground, not when it's on you.");
        if (stillLanded >= 2)
            t.add(stillLanded + " times you read it and it still landed: with delay its hit was already on the way, so that's no mistake. The earlier the read, the more often it never lands.");
        if (baited >= 2) t.add("You swung at " + baited + " fakes. A run-in isn't a jump: wait for its feet to leave the ground.");
        // Needs 70% of at least five jumps.
        if (reads >= jumps * 0.7 && jumps >= 5) t.add("Good reads. Try a harder ghost: it fakes more, and jumps from farther out.");
        return t;
    }
}
