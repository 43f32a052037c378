/*
 * Runs a splash-potion range drill on top of PotDrill and keeps its own per-run state beside the
 * base class's tallies. setUp clears that state, puts the player on the mark, grants Speed if
 * configured, and spawns five targets from fixed distance and bearing pairs scaled to the
 * configured reach. Each tick steer turns targets toward the player and, in moving mode, runs a
 * per-target stand/step timer that leashes them to the home kept in homes. judged scores each
 * landing, killed bands and scores each kill, and respawn finds a spaced-out spot for a
 * replacement. rows, hint, summary and tips turn the counters into text, reading Config fresh on
 * every call.
 */
package zenlero.arena;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zenlero.Config;
import zenlero.ghost.GhostBrain;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Potion range drill: targets stand from the minimum distance out to sprint-jump reach, and every
 * hotbar slot holds a Splash Potion of Harming. Kills score more the farther out they land, and
 * each throw is judged as a direct, close or near hit or a miss.
 */
public final class PotRangeDrill extends PotDrill {

    /** Target health settings: what a splash must do to kill. */
    public static final List<String> HEALTHS = List.of("close", "direct", "half");
    /** Whether the targets hold still or take a few steps now and then. */
    public static final List<String> TARGETS = List.of("still", "moving");
    /** Targets on the field at once. */
    static final int TARGET_COUNT = 5;
    /** Nearest distance a target stands from the mark. */
    static final double MIN = 5.0;
    /** Sprint-jump reach without Speed; the start ring is scaled against it. */
    static final double MAX = 22.3;
    /** Farthest standing throw. */
    static final double STANDING = 5.55;
    /** Farthest sprint throw without Speed. */
    static final double SPRINTING = 9.69;
    /** Sprint-throw reach by Speed level (none, I, II). */
    static final double[] SPRINT_REACH = {SPRINTING, 10.56, 11.45};
    /** Sprint-jump throw reach by Speed level (none, I, II). */
    static final double[] JUMP_REACH = {MAX, 23.8, 25.3};
    /** Where the player stands. */
    static final Vec3 MARK = new Vec3(0.5, Arena.FLOOR_Y, -25.5);
    /** Starting targets as {distance, bearing in degrees} from the mark. */
    static final double[][] START = {
            {5.5, -10}, {9, 16}, {13, -24}, {17, 6}, {21, -4},
    };
    /** Upper bounds of the kill-distance bands (blocks). */
    static final double[] BANDS = {6, 10, 16};
    /**
     * Base points for any kill, before the distance bonus; a kill from 13 blocks scores 50 + 5 ×
     * (13 − 5) = 90.
     */
    static final int KILL = 50;
    /** Bonus per block of kill distance past {@value #MIN}. */
    static final int PER_BLOCK = 5;
    /**
     * Points for a direct-hit verdict in judged, given apart from any kill points that killed
     * awards.
     */
    static final int DIRECT = 20;
    static final int CLOSE_PTS = 10;
    /**
     * Penalty for a miss verdict; near splashes score zero instead.
     */
    static final int MISS = -5;

    /**
     * Spawn point of each live target. respawn measures spacing against it and steer walks moving
     * targets back to it. killed removes the entry.
     */
    private final Map<ArenaGhost, Vec3> homes = new HashMap<>();
    /** Per target: ticks left in the current step, ticks left standing, step direction. */
    private final Map<ArenaGhost, int[]> moves = new HashMap<>();
    /**
     * Kill counts by distance band: indexes 0 to 2 match the BANDS bounds, and index 3 counts
     * kills past 16 blocks.
     */
    private final int[] byBand = new int[4];
    /**
     * Farthest kill distance this run, in blocks.
     */
    private double longest;
    /**
     * Counter for the "Target N" names. setUp resets it, so numbering restarts at 1 each run.
     */
    private int serialName;

    /**
     * Any configured value not in HEALTHS falls back to "close", so later switches only ever see
     * the three known keys.
     */
    static String health() {
        return HEALTHS.contains(Config.INSTANCE.potHealth) ? Config.INSTANCE.potHealth : "close";
    }

    /**
     * Only the exact string "moving" enables movement; anything else leaves the targets still.
     */
    static boolean moving() {
        return "moving".equals(Config.INSTANCE.potTargets);
    }

    /**
     * Clamps to 0..2 so speed() is always a valid index into SPRINT_REACH and JUMP_REACH; a
     * configured 5 becomes 2 and −1 becomes 0.
     */
    static int speed() {
        return Math.max(0, Math.min(2, Config.INSTANCE.potSpeed));
    }

    /** Sprint-throw reach at the configured Speed level. */
    static double sprintReach() {
        return SPRINT_REACH[speed()];
    }

    /** Sprint-jump throw reach at the configured Speed level. */
    static double jumpReach() {
        return JUMP_REACH[speed()];
    }

    /** Target HP for the chosen Target health setting at the current Harming level. */
    static float targetHealth() {
        int h = harming() - 1;
        return switch (health()) {
            case "direct" -> 6 << h;
            case "half" -> 1.0f;
            default -> ArenaPotions.harmAt(1.0, h);
        };
    }

    /** Display name of a Target health setting. */
    public static String healthName(String healthKey) {
        // Same formulas as targetHealth, so a setting's label shows the HP it would give at the
        // current Harming level.
        int h = harming() - 1;
        return switch (healthKey) {
            case "direct" -> "Direct hit (" + (6 << h) + ")";
            case "half" -> "Half a heart (1)";
            default -> "Close hit (" + ArenaPotions.harmAt(1.0, h) + ")";
        };
    }

    /** Harming damage by distance from the middle, for the intro and the board. */
    static String falloff(int h) {
        // Takes the zero-based row h; harmAt gives the damage at 1 to 4 blocks from the middle,
        // and 6 << h gives the direct damage.
        return String.format(Locale.ROOT, "direct %d, 1 block %d, 2 blocks %d, 3 blocks %d, 4 blocks %d",
                6 << h, ArenaPotions.harmAt(1.0, h), ArenaPotions.harmAt(2.0, h),
                ArenaPotions.harmAt(3.0, h), ArenaPotions.harmAt(4.0, h));
    }

    @Override
    public String name() {
        return "Potion range";
    }

    @Override
    public String id() {
        return "potrange";
    }

    @Override
    public String mode() {
        // Builds text such as "Harming II, close-hit health, still, Speed I, 100 ms". The Speed
        // and latency parts are left out when they are zero.
        String health = switch (health()) {
            case "direct" -> "direct-hit health";
            case "half" -> "half a heart";
            default -> "close-hit health";
        };
        return "Harming " + roman(harming()) + ", " + health + ", " + (moving() ? "moving" : "still")
                + (speed() > 0 ? ", Speed " + roman(speed()) : "")
                + (latency() > 0 ? ", " + latency() + " ms" : "");
    }

    @Override
    public String intro() {
        int h = harming() - 1; // damage-table row
        // The arguments fill the placeholders in order. The pitch shown for sprint and sprint-jump
        // throws rises by 2 degrees per Speed level: 38 and 27 without Speed, 42 and 31 at Speed
        // II.
        return String.format(Locale.ROOT,
                "Potion range: %d targets stand %.0f to %.0f blocks out%s. All nine hotbar slots are "
                        + "Splash Potions of Harming %s, refilled as you throw. Harming %s does %s. Targets "
                        + "have %s HP (Target health), so %s.%s Farthest throws: standing "
                        + "%.1f blocks (look about 23 degrees up), sprinting %.1f (%d up), sprint-jumping "
                        + "and throwing the tick after you leave the ground %.1f (%d up): your movement "
                        + "is added to the potion.%s",
                TARGET_COUNT, MIN, jumpReach(), moving() ? " and take a few steps now and then" : " still", roman(harming()),
                roman(harming()), falloff(h), fmt(targetHealth()),
                switch (health()) {
                    case "direct" -> "only a direct hit kills";
                    case "half" -> "any splash that reaches kills";
                    // At Harming I (h == 0) the close-hit radius is given as about 1.2 blocks, and
                    // otherwise as about a block.
                    default -> h == 0
                            ? "a direct hit or one within about 1.2 blocks of the middle kills"
                            : "a direct hit or one within about a block of the middle kills";
                },
                speed() > 0 ? " You have Speed " + roman(speed()) + " all round (+" + 20 * speed() + "% speed)." : "",
                STANDING, sprintReach(), 38 + 2 * speed(), jumpReach(), 27 + 2 * speed(),
                latency() > 0 ? " Latency " + latency()
                        + " ms: each potion leaves from where you clicked and shows up a round trip later." : "");
    }

    private static String fmt(float f) {
        // Prints whole values without a decimal part, so 6.0 shows as "6" and 1.5 stays "1.5".
        return f == Math.floor(f) ? String.valueOf((int) f) : String.valueOf(f);
    }

    @Override
    ItemStack slotItem(int slot) {
        // Every slot gets the same Harming potion, whatever the slot index.
        return harmingPot();
    }

    @Override
    void setUp(Player player) {
        // Per-run state is cleared before spawning, so a restart carries over no homes, move
        // timers, band counts, longest kill or name numbers.
        homes.clear();
        moves.clear();
        Arrays.fill(byBand, 0);
        longest = 0;
        serialName = 0;
        backToMark(player);
        if (speed() > 0) {
            ArenaPotions.add(player, MobEffects.SPEED, 72000, speed() - 1);
        }
        // With Speed II, scale is 25.3 / 22.3 ≈ 1.135. The 13, 17 and 21 block starts move out to
        // about 14.7, 19.3 and 23.8, while 5.5 and 9 stay put.
        double scale = jumpReach() / MAX;
        for (int i = 0; i < TARGET_COUNT; i++) {
            // Targets within 10 blocks stay put; farther ones move out with the Speed-extended reach.
            double d = START[i][0] <= 10.0 ? START[i][0] : START[i][0] * scale;
            place(i, d, START[i][1]);
        }
    }

    @Override
    void backToMark(Player player) {
        // Yaw 0 faces +z, where place() puts the targets, and pitch −10 tilts the view slightly
        // up.
        player.snapTo(MARK.x, MARK.y, MARK.z, 0, -10);
        // Zeroing velocity and fall distance keeps a mid-jump return from carrying momentum or
        // fall damage onto the mark.
        player.setDeltaMovement(0, 0, 0);
        player.resetFallDistance();
    }

    /**
     * Bearing 0 points straight along +z from the mark, and positive degrees swing toward +x. For
     * 9 blocks at 16 degrees, x ≈ 0.5 + 2.48 and z ≈ −25.5 + 8.65. The target gets targetHealth()
     * as it stands at spawn time.
     */
    private void place(int slot, double dist, double deg) {
        double rad = Math.toRadians(deg);
        Vec3 at = new Vec3(MARK.x + Math.sin(rad) * dist, MARK.y, MARK.z + Math.cos(rad) * dist);
        // The pre-increment makes the first name "Target 1".
        ArenaGhost bot = spawnBot("Target " + ++serialName, at, 0, targetHealth());
        face(bot, MARK.x, MARK.z);
        slots.put(bot, slot);
        homes.put(bot, at);
        // Standing until its first step: step ticks, standing ticks, direction.
        moves.put(bot, new int[] {0, 10 + random.nextInt(40), 0});
    }

    @Override
    void respawn(int slot) {
        // dist and deg keep the last candidate, so if all 40 attempts are rejected the target
        // still spawns at the 40th spot.
        double dist = 0;
        double deg = 0;
        // Try up to 40 spots within reach, keeping clear of the other targets and of the player.
        for (int attempt = 0; attempt < 40; attempt++) {
            // Distance is uniform between MIN and the current sprint-jump reach.
            dist = MIN + random.nextDouble() * (jumpReach() - MIN);
            // Bearing cap: at most 32 degrees, narrower farther out.
            double cap = Math.min(32, Math.toDegrees(Math.asin(Math.min(1, 24 / dist))));
            // The bearing is uniform in [−cap, cap). For example, at 20 blocks 24/20 clamps to 1,
            // asin gives 90, and the cap is 32.
            deg = (random.nextDouble() * 2 - 1) * cap;
            boolean free = true;
            for (ArenaGhost bot : bots) {
                Vec3 home = homes.getOrDefault(bot, bot.position());
                double otherDist = Math.hypot(home.x - MARK.x, home.z - MARK.z);
                // atan2(x, z) mirrors place(), which uses sin for x and cos for z, so both
                // bearings are measured in the same degrees.
                double otherDeg = Math.toDegrees(Math.atan2(home.x - MARK.x, home.z - MARK.z));
                // A candidate is rejected within 7 degrees of another target's bearing, or within
                // 1.5 blocks of its distance and 15 degrees of its bearing. Another target at 12
                // blocks and 10 degrees rejects a candidate at 12.8 blocks and 20 degrees.
                if (Math.abs(otherDeg - deg) < 7 || (Math.abs(otherDist - dist) < 1.5
                        && Math.abs(otherDeg - deg) < 15)) {
                    free = false;
                    break;
                }
            }
            // Not within 4 blocks of the player.
            if (you != null && Math.hypot(MARK.x + Math.sin(Math.toRadians(deg)) * dist - you.getX(),
                    MARK.z + Math.cos(Math.toRadians(deg)) * dist - you.getZ()) < 4) {
                free = false;
            }
            if (free) {
                break;
            }
        }
        place(slot, dist, deg);
    }

    /** Turns each target toward the player. Moving targets alternate between standing and short
     *  steps, and walk back when they stray more than 2.5 blocks from home. */
    @Override
    void steer(ArenaGhost bot) {
        if (you != null) {
            face(bot, you.getX(), you.getZ());
        }
        int[] mv = moves.get(bot);
        // In still mode, or for a bot without a timer, the target only stands.
        if (!moving() || mv == null) {
            GhostBrain.stand(bot);
            return;
        }
        bot.setSprinting(false);
        bot.setJumping(false);
        // mv[1] > 0 is the standing phase. When it counts down to zero, the step length (8 to 32
        // ticks) and direction are drawn: 0 or 1 sideways, 2 forward, 3 back.
        if (mv[1] > 0) {
            // Paused: stand still and watch you.
            GhostBrain.stand(bot);
            if (--mv[1] == 0) {
                mv[0] = 8 + random.nextInt(25); // how long the next step lasts
                // 70% a sideways step, 30% a step forward or back.
                mv[2] = random.nextInt(10) < 7 ? random.nextInt(2) : 2 + random.nextInt(2);
            }
            return;
        }
        Vec3 home = homes.get(bot);
        double hx = home.x - bot.getX();
        double hz = home.z - bot.getZ();
        // The bot faces the player, so the way home is expressed in its own frame. forward
        // projects the home offset on the look direction (−sin yaw, cos yaw), and lateral projects
        // it on the perpendicular.
        double yaw = Math.toRadians(bot.getYRot());
        double rx = Math.sin(yaw);
        double rz = Math.cos(yaw);
        if (Math.hypot(hx, hz) > 2.5) {
            // Too far from home: walk straight back.
            float forward = (float) (-hx * rx + hz * rz);
            float lateral = (float) ( hx * rz + hz * rx);
            // Dividing by the larger component puts that input at ±1. A home 3 blocks straight
            // ahead gives zza 1 and xxa 0. scale cannot be zero here, since the offset is over
            // 2.5.
            float scale = Math.max(Math.abs(forward), Math.abs(lateral));
            bot.zza = forward / scale;
            bot.xxa = lateral / scale;
        } else {
            switch (mv[2]) {
                case 0 -> { // sideways
                    bot.xxa = 1f;
                    bot.zza = 0f;
                }
                case 1 -> { // sideways, the other way
                    bot.xxa = -1f;
                    bot.zza = 0f;
                }
                case 2 -> { // forward
                    bot.xxa = 0f;
                    // Forward and back steps use 0.7 input, while sideways steps use full
                    // strength.
                    bot.zza = 0.7f;
                }
                default -> { // back
                    bot.xxa = 0f;
                    bot.zza = -0.7f;
                }
            }
        }
        // The step timer also runs down while walking home. When it ends, the target stands 15 to
        // 59 ticks before the next step.
        if (--mv[0] <= 0) {
            mv[1] = 15 + random.nextInt(45); // how long to stand before the next step
        }
    }

    @Override
    void killed(ArenaGhost bot, Vec3 from) {
        // Dropping the dead target's home and timer keeps it out of spacing checks and steering.
        homes.remove(bot);
        moves.remove(bot);
        // A kill with no throw point counts as distance 0: it scores the base 50 and falls into
        // band 0.
        double distance = from == null ? 0 : flat(from, bot);
        longest = Math.max(longest, distance);
        // Band bounds are inclusive: 6.0 is band 0, 6.01 is band 1, 16 is band 2 and 17 is band 3.
        int band = distance <= BANDS[0] ? 0 : distance <= BANDS[1] ? 1 : distance <= BANDS[2] ? 2 : 3;
        byBand[band]++;
        // Kills inside MIN get no bonus. At 4 blocks the kill scores 50, and at 13 blocks it
        // scores 90.
        int points = KILL + (int) Math.round(PER_BLOCK * Math.max(0, distance - MIN));
        verdict("Killed " + bot.getName().getString() + " from " + blocks(distance) + " blocks",
                0xFF55FF55, points);
        level.playLocalSound(you.getX(), you.getY(), you.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS, 0.6f, 1.2f, false);
    }

    @Override
    void judged(ArenaPotions.Landing landing, Verdict verdict) {
        // Base tallies are updated before the text, so the board counts include this throw.
        count(verdict);
        // Harm this splash dealt to the judged target.
        float dealt = 0;
        // Keeps the harm this splash dealt to the judged target, taking the last matching entry.
        // It stays 0 when the splash did not reach that target.
        for (ArenaPotions.Splash splash : landing.reached()) {
            if (splash.who() == verdict.bot()) {
                dealt = splash.harm();
            }
        }
        // A verdict with no target nearby gets an empty name.
        String name = verdict.bot() == null ? "" : verdict.bot().getName().getString();
        // Direct scores 20, close 10, near 0 and miss −5. Any other kind shows no text and scores
        // nothing.
        switch (verdict.kind()) {
            case DIRECT -> verdict("Direct hit on " + name + ": " + fmt(dealt),
                    0xFF55FF55, DIRECT);
            case CLOSE -> verdict("Close hit, " + blocks(verdict.off()) + " off " + name + ": "
                    + fmt(dealt), 0xFF55FF55, CLOSE_PTS);
            case NEAR -> verdict("Splash " + blocks(verdict.off()) + " " + verdict.way() + " of " + name + ": "
                    + fmt(dealt), 0xFFFFFF55, 0);
            case MISS -> verdict(verdict.bot() == null
                    ? "Miss: no target near" : "Miss: " + blocks(verdict.off()) + " blocks "
                            + verdict.way() + " of " + name, 0xFFFF5555, MISS);
            default -> {
            }
        }
    }

    @Override
    public List<Row> rows() {
        int h = harming() - 1; // damage-table row, like falloff()
        return List.of(
                new Row(String.format(Locale.ROOT, "Kills %d \u00b7 longest %s blocks", kills,
                        blocks(longest)), kills > 0 ? 0xFF55FF55 : 0xFFFFFFFF),
                new Row(String.format(Locale.ROOT, "Direct %d \u00b7 close %d \u00b7 near %d \u00b7 missed %d%s", directs,
                        closes, nears, misses, misses == 0 ? "" : " (" + blocks(avgMiss()) + " off)"),
                        thrown() == 0 ? 0 : (float) (directs + closes) / thrown(),
                        thrown() == 0 ? 0xFFFFFFFF : (directs + closes) * 2 >= thrown()
                                ? 0xFF55FF55 : 0xFFFFFF55),
                new Row(String.format(Locale.ROOT, "Kills by range: to 6 %d \u00b7 6-10 %d \u00b7 10-16 %d \u00b7 16+ %d",
                        byBand[0], byBand[1], byBand[2], byBand[3]), 0xFFFFFFFF),
                new Row(String.format(Locale.ROOT, "Targets %s HP \u00b7 Harming %s: %s%s%s", fmt(targetHealth()),
                        roman(harming()), falloff(h).replace(", 4 blocks " + ArenaPotions.harmAt(4.0, h), ""),
                        speed() > 0 ? " \u00b7 Speed " + roman(speed()) : "",
                        latency() > 0 ? " \u00b7 latency " + latency() + " ms" : ""), 0xFFAAAAAA));
    }

    @Override
    public String hint() {
        return String.format(Locale.ROOT,
                "+50 a kill, +5 a block past 5 \u00b7 +20 direct \u00b7 +10 close \u00b7 -5 a miss"
                        + " \u00b7 reach: stand 5.5, sprint %.1f, sprint-jump %.1f", sprintReach(), jumpReach());
    }

    @Override
    protected String summary() {
        // The miss breakdown by short, long and wide is added only when there was at least one
        // miss.
        return String.format(Locale.ROOT,
                "%d kills (to 6: %d, 6-10: %d, 10-16: %d, 16+: %d) \u00b7 longest %s blocks \u00b7 %d thrown: %d direct,"
                        + " %d close, %d near, %d missed%s",
                kills, byBand[0], byBand[1], byBand[2], byBand[3], blocks(longest), thrown(), directs, closes,
                nears, misses, misses == 0 ? ""
                        : String.format(Locale.ROOT, " (%s off on average: %d short, %d long, %d wide)",
                                blocks(avgMiss()), shortMisses, longMisses, wideMisses));
    }

    @Override
    protected List<String> tips() {
        List<String> out = list();
        // With no throws only this tip is given and the rest are skipped.
        if (thrown() == 0) {
            out.add("No potions thrown. Right-click to throw; standing still a splash potion"
                    + " only goes about 5.5 blocks, so walk up, or sprint into the throw.");
            return out;
        }
        if (kills == 0) {
            out.add(String.format(Locale.ROOT, "No kills. Standing, a potion goes 5.5 blocks at most;"
                    + " sprinting into the throw, %.1f; sprint-jumping and throwing the tick after you"
                    + " leave the ground, %.1f. Your movement is added to the potion.",
                    sprintReach(), jumpReach()));
        }
        // "More than half of at least 3 misses": 2 short out of 3 passes, since 4 > 3. Several
        // tips can be added together.
        if (misses >= 3 && shortMisses * 2 > misses) {
            out.add(shortMisses + " of " + misses + " misses fell short. Look higher (the farthest"
                    + " throws leave 23 to 37 degrees up) or bring more speed: sprint into it,"
                    + " or sprint-jump and throw the very next tick.");
        }
        if (misses >= 3 && longMisses * 2 > misses) {
            out.add(longMisses + " of " + misses + " misses went long. Look lower, or throw"
                    + " standing: sprinting adds 0.28 a tick to the potion, about 4 blocks.");
        }
        if (misses >= 3 && wideMisses * 2 > misses) {
            out.add(wideMisses + " of " + misses + " misses landed wide. Face the target"
                    + " squarely as you throw: strafing as you click adds your sideways"
                    + " movement to the potion too.");
        }
        if (nears >= 3 && nears > directs + closes) {
            out.add(nears + " splashes only grazed a target. Harming falls off fast past the"
                    + " hitbox: II does 12 direct, 11 a block from the middle, 8 at 2 blocks,"
                    + " 5 at 3. Land it at their feet.");
        }
        if (kills > 0 && longest < 10) {
            out.add("Your longest kill was " + blocks(longest) + " blocks. Past 10 only a"
                    + " sprint-jump throw gets there: sprint, jump, and throw on the next"
                    + " tick, about 27 degrees up.");
        }
        if (latency() > 0) {
            // Each tick is 50 ms. At 120 ms, 2.4 ticks rounds to 2, and 0.28 × 120 / 50 ≈ 0.67
            // blocks behind.
            out.add("At " + latency() + " ms your potion shows up "
                    + Math.round(latency() / 50f) + " ticks after the click, from where you were:"
                    + " sprinting, that's " + blocks(0.28 * latency() / 50.0)
                    + " blocks behind you. Click a moment earlier than it feels right.");
        }
        if (moving() && misses >= 3) {
            out.add("The targets walk a step or two now and then. Throw where they'll be:"
                    + " a potion takes about 15 ticks (0.75 s) to land 9 blocks out.");
        }
        if ("half".equals(health()) && kills >= 5) {
            out.add("At half a heart any splash that reaches kills. Set Target health to"
                    + " Close hit so only good throws count.");
        }
        // The 22.6 threshold sits just above the 22.3 no-Speed reach, so a kill past it is
        // credited to Speed.
        if (speed() > 0 && longest > 22.6) {
            out.add("Your longest kill, " + blocks(longest) + " blocks, is past the 22.3"
                    + " a sprint-jump throw reaches without Speed:"
                    + " that was your Speed " + roman(speed()) + ".");
        }
        // Given only for a run with at least 8 kills and a kill from 16 blocks or farther.
        if (kills >= 8 && longest >= 16) {
            out.add("Strong range. Try Moving targets, Harming I, or some latency.");
        }
        return out;
    }
}
