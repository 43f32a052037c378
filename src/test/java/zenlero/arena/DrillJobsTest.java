/*
 * Runs each drill end to end through the whole program: a command starts it, scripted input lines
 * move, aim and attack, and a long tick run ends the round before the printed output and the
 * history file are checked. Input comes from a BufferedReader whose lines can be Suppliers,
 * evaluated only when the program reads them, so aiming and stepping use the live positions of the
 * player, ghost or drill bots. Those positions are read by reflection through Start.loaded, from
 * the class the running program uses. play wraps every script in the same start, HUD snapshots,
 * 1300 ticks and quit, and flushes the log writer before roundOver reads the history.
 */
package zenlero.arena;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zenlero.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each drill from the start: started, played, and its round over. */
class DrillJobsTest {
    /**
     * The program's folder for the run; roundOver reads zenlero/history.jsonl out of it.
     */
    @TempDir Path dir;

    /** Input lines; a Supplier gives its line when the program gets to it, so it can aim. */
    static BufferedReader steps(List<Object> steps) {
        Iterator<Object> next = steps.iterator();
        return new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() {
                // Returning null marks the end of input once the list is used up.
                if (!next.hasNext()) return null;
                Object step = next.next();
                // A Supplier is called only now, so it sees the game as it stands after every
                // earlier line has run.
                return step instanceof Supplier<?> s ? (String) s.get() : (String) step;
            }
        };
    }

    static Object arena(String what) {
        try {
            // Calls the named static no-argument method, such as player, ghost or drill, on the
            // program's Arena class.
            return Start.loaded("zenlero.arena.Arena").getMethod(what).invoke(null);
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked so the Suppliers below can call it without declaring checked
            // exceptions.
            throw new IllegalStateException(e);
        }
    }

    static double[] at(Object entity, String what) {
        try {
            Object v = entity.getClass().getMethod(what).invoke(entity);
            // For the bounding box the centre is taken, so the x, y and z fields below read a
            // point in every case.
            if (what.equals("getBoundingBox")) v = v.getClass().getMethod("getCenter").invoke(v);
            return new double[] {v.getClass().getField("x").getDouble(v), v.getClass().getField("y").getDouble(v),
                    v.getClass().getField("z").getDouble(v)};
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Looks at the ghost's middle, or at the point of its box nearest your eyes. */
    static Supplier<String> aim(boolean edge) {
        return () -> {
            try {
                double[] eye = at(arena("player"), "getEyePosition"), to = at(arena("ghost"), "getBoundingBox");
                if (edge) {
                    Object box = arena("ghost").getClass().getMethod("getBoundingBox").invoke(arena("ghost"));
                    for (int i = 0; i < 3; i++) {
                        String a = "XYZ".substring(i, i + 1);
                        // Clamping the eye coordinate into the box gives the box's nearest point
                        // on that axis.
                        double near = Math.clamp(eye[i], box.getClass().getField("min" + a).getDouble(box),
                                box.getClass().getField("max" + a).getDouble(box));
                        // Then a tenth of the way toward the centre, so the aim sits just inside
                        // the edge; with the eye at x 0 and a box from 1 to 2, near is 1 and the
                        // aim x is 1.05.
                        to[i] = near + (to[i] - near) * 0.1;
                    }
                }
                double dx = to[0] - eye[0], dy = to[1] - eye[1], dz = to[2] - eye[2];
                // Yaw 0 faces +z, so 90° is taken off atan2: a target straight along +z gives
                // atan2 of 90 and yaw 0; pitch is negated because positive pitch looks down.
                return String.format(Locale.ROOT, "look %.2f %.2f", Math.toDegrees(Math.atan2(dz, dx)) - 90,
                        -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz))));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    static Supplier<String> aim() {
        return aim(false);
    }

    /** Steps to this far from the ghost, on the line between you. */
    static Supplier<String> near(double gap) {
        return () -> {
            double[] you = at(arena("player"), "position"), it = at(arena("ghost"), "position");
            // The horizontal gap is floored at 1e-3 so standing on the ghost doesn't divide by
            // zero; the target is gap blocks from the ghost toward you, at your own height.
            double dx = you[0] - it[0], dz = you[2] - it[2], d = Math.max(1e-3, Math.hypot(dx, dz));
            return String.format(Locale.ROOT, "move %.3f %.3f %.3f", it[0] + dx / d * gap, you[1], it[2] + dz / d * gap);
        };
    }

    /** Starts the drill, runs the actions, then the round to its end; what the program printed. */
    String play(String word, Object... actions) throws Exception {
        // Starts the drill by its chat command, then the given actions.
        return play(List.of("/zenlero arena " + word), actions);
    }

    String play(List<String> start, Object... actions) throws Exception {
        List<Object> lines = new ArrayList<>(start);
        // 41 ticks pass before the first HUD snapshot and any action.
        lines.addAll(List.of("tick 41", "hud"));
        // Arrays from times() are spread one level, so steps can be grouped and mixed with single
        // lines.
        for (Object a : actions) lines.addAll(a instanceof Object[] more ? List.of(more) : List.of(a));
        // 1300 ticks is 65 s at 20 ticks a second, past the 60 s round DrillRulesTest sets, so
        // every round ends before quit.
        lines.addAll(List.of("hud", "tick 1300", "quit"));
        String out = Start.run(dir, steps(lines));
        // The program writes its logs off the game thread.
        Start.loaded("zenlero.LogWriter").getMethod("flush", int.class).invoke(null, 5000);
        return out;
    }

    /** The intro, a round over with its summary, and the drill's line in the history. */
    void roundOver(String out, String name, String id, String intro) throws Exception {
        // §b and §7 are Minecraft colour codes, so the drill's name and its text must come out in
        // those colours.
        assertTrue(out.contains("[chat] §b" + name + "§7: " + intro), out);
        assertTrue(out.contains("[chat] §b" + name + "§7 round over: score §f"), out);
        String history = Files.readString(dir.resolve("zenlero/history.jsonl"));
        // The drill's entry in the history must carry both the drill type and its id.
        assertTrue(history.contains("\"type\":\"drill\",") && history.contains("\"drill\":\"" + id + "\""), history);
    }

    static boolean any(String out, String... texts) {
        // True if any one of the texts is printed, for outcomes that vary from run to run.
        for (String text : texts) if (out.contains(text)) return true;
        return false;
    }

    /** The same steps n times. */
    static Object[] times(int n, Object... steps) {
        List<Object> all = new ArrayList<>();
        // Each pass adds the same Supplier objects, and each one is called afresh when its line is
        // read.
        for (int i = 0; i < n; i++) all.addAll(List.of(steps));
        return all.toArray();
    }

    @Test
    void crit() throws Exception {
        // Jumping, then attacking 7 ticks later, swings while falling; the assert takes either a
        // crit or a no-crit verdict.
        String out = play("crit", times(6, near(2.2), aim(), "jump", "tick 7", aim(), "attack", "hud", "tick 8"));
        roundOver(out, "Crit drill", "crit", "Crit drill: the ghost chases you");
        assertTrue(out.contains("CRIT +100") || out.contains("No crit"), out);
    }

    @Test
    void aimDrill() throws Exception {
        // 2.4 blocks out keeps each hit inside reach, which the "in reach" check relies on.
        String out = play("aim", times(5, near(2.4), aim(), "attack", "hud", "tick 6"));
        roundOver(out, "Aim drill", "aim", "Aim drill (smooth)");
        assertTrue(out.contains("Hit +50") && out.contains("in reach"), out);
    }

    @Test
    void aimCheat() throws Exception {
        String out = play("aimcheat", times(5, near(2.4), aim(), "attack", "hud", "tick 6"));
        roundOver(out, "Cheater aim drill", "aimcheat", "Cheater aim drill:");
        assertTrue(out.contains("Hit +50"), out);
    }

    @Test
    void combo() throws Exception {
        String out = play("combo", times(6, near(2.6), aim(), "attack", "hud", "tick 12"));
        roundOver(out, "Uppercut combo", "combo", "Uppercut combo:");
        // The ghost hits back each round, so "it hit you" is required, along with any one of the
        // verdicts the combo can give.
        assertTrue(out.contains("it hit you") && any(out, "you weren't sprinting", "Under-charged", "Uppercut", "Combo "), out);
    }

    @Test
    void drillOptionsOnTheSettingsScreen() throws Exception {
        // K, Settings: Aim distance (in reach to far), Aim target (to swimming), Combo drill (to plain); Done twice.
        String out = play(List.of("tick 5", "key k", "click 175 172", "click 100 188", "click 260 188",
                "click 100 166", "click 201 214", "click 201 216", "/zenlero arena aim"), "/zenlero arena combo");
        // The aim drill's intro echoes both settings changed on the screen.
        assertTrue(out.contains("Distance: Far (3-6). Target: swimming."), out);
        roundOver(out, "Combo drill", "combo", "Combo drill: the ghost fights you");
    }

    @Test
    void comboEscape() throws Exception {
        // One hit, then two 30-tick waits with a HUD after each, so the combo state and its counts
        // are shown.
        String out = play("comboescape", near(2.5), aim(), "attack", "tick 30", "hud", "tick 30", "hud");
        roundOver(out, "Combo-escape drill", "comboescape", "Combo-escape drill:");
        assertTrue(out.contains("COMBO: ") && out.contains("combos "), out);
    }

    @Test
    void comboEscapeStandingStill() throws Exception {
        // Standing still, you stay in its combo: each sprint hit leaves you in its reach.
        String out = play("comboescape");
        // The capture is the average hits a combo, with one decimal.
        Matcher m = Pattern.compile("escaped \\d+ · (\\d+\\.\\d) hits a combo").matcher(out);
        assertTrue(m.find() && Double.parseDouble(m.group(1)) >= 3 && !out.contains("Clean escapes"), out);
    }

    @Test
    void critPunish() throws Exception {
        String out = play("critpunish", times(8, near(2.5), aim(), "tick 3", aim(), "attack", "hud", "tick 10"));
        roundOver(out, "Crit punish drill", "critpunish", "Crit punish drill:");
        assertTrue(out.contains("KB crits ") && any(out, "No crit", "CRIT", "punish"), out);
    }

    @Test
    void critRead() throws Exception {
        // No stepping: the drill is aimed at and hit from wherever it puts you.
        String out = play("critread", times(10, aim(), "attack", "hud", "tick 8"));
        roundOver(out, "Crit read drill", "critread", "Crit read drill:");
        assertTrue(out.contains("Reads ") && out.contains("crits taken"), out);
    }

    @Test
    void hitSelect() throws Exception {
        // The second attack straight after the first lands in its invulnerability.
        String out = play("hitselect", times(6, near(2.5), aim(), "attack", "attack", "hud", "tick 12"));
        roundOver(out, "Hit-select drill", "hitselect", "Hit-select drill:");
        // A swing into its invulnerability is the mistake the drill charges for.
        assertTrue(out.contains("Wasted: it was still invulnerable -40") && out.contains("good hits "), out);
    }

    @Test
    void horizon() throws Exception {
        String out = play("horizon", times(6, near(2.9), aim(), "attack", "hud", "tick 12"));
        roundOver(out, "Horizon drill", "horizon", "Horizon drill:");
        assertTrue(out.contains("lost to aim +") && out.contains("Crosshair: on the horizon"), out);
    }

    @Test
    void horizonEdge() throws Exception {
        // Started from the K menu: the second "horizon" drill has a button of its own.
        String out = play(List.of("tick 5", "key k", "click 230 92"), times(6, aim(true), "attack", "hud", "tick 10"));
        roundOver(out, "Horizon 360 edge", "horizon", "Horizon 360 edge:");
        assertTrue(out.contains("off the edge, ") && out.contains(" got away · "), out);
    }

    @Test
    void jumpReset() throws Exception {
        // Twenty jumps spaced 4 ticks apart; the pattern demands at least one chance counted after
        // the slash.
        String out = play("jumpreset", times(20, "tick 4", "jump", "hud"));
        roundOver(out, "Jump-reset drill", "jumpreset", "Jump-reset drill:");
        assertTrue(out.matches("(?s).*jump resets \\d+/[1-9].*"), out);
    }

    @Test
    void mace() throws Exception {
        // Each pass looks straight down and uses the item, then 8 ticks later steps 1.5 blocks out
        // and attacks; the assert needs an early swing with no smash and a fall under one block
        // shown.
        String out = play("mace", times(2, near(1.0), "look 0 90", "use", "tick 8", "hud", near(1.5), aim(), "attack", "hud", "tick 30"));
        roundOver(out, "Mace drill", "mace", "Mace drill:");
        // Swinging before 1.5 blocks of fall is the mistake.
        assertTrue(out.contains("Early: ") && out.contains("no smash -10") && out.contains("Fall 0."), out);
    }

    /** Stands this far behind the drill's first target, on the -z side. */
    static Supplier<String> behindTarget(double back) {
        return () -> {
            try {
                // bots is a private field, so it is opened with setAccessible before being read
                // from the drill.
                java.lang.reflect.Field bots = Start.loaded("zenlero.arena.PotDrill").getDeclaredField("bots");
                bots.setAccessible(true);
                double[] at = at(((List<?>) bots.get(arena("drill"))).get(0), "position");
                // Same x and y as the first bot, back blocks toward -z.
                return String.format(Locale.ROOT, "move %.3f %.3f %.3f", at[0], at[1], at[2] - back);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    @Test
    void potRange() throws Exception {
        // Behind a target facing +z, yaw 40 turns you right (toward -x): the splash lands on its right.
        String out = play("potrange", behindTarget(3), "look 40 25", "use", "tick 20", "hud", "look 0 -20", "use", "tick 40", "hud");
        roundOver(out, "Potion range", "potrange", "Potion range:");
        assertTrue(out.contains("Kills by range: to 6 ") && out.contains(" thrown: "), out);
        // The assert needs a splash 2.5 wide landing on Target 1's right side.
        assertTrue(out.contains("Splash 2.5 wide right of Target 1"), out);
    }

    @Test
    void potChase() throws Exception {
        String out = play("potchase", "look 0 -20", "use", "tick 40", "hud");
        roundOver(out, "Potion chase", "potchase", "Potion chase:");
        // The runner's description and any one of the throw's verdicts must show up.
        assertTrue(out.contains("Runner: sprint, 20 HP") && any(out, "Miss: ", "Splash ", "Direct hit", "Close hit"), out);
    }

    /** Steps onto the runner, so a bottle thrown down breaks on it. */
    static Supplier<String> ontoRunner() {
        return () -> {
            try {
                Object drill = arena("drill");
                java.lang.reflect.Field runner = drill.getClass().getDeclaredField("runner");
                runner.setAccessible(true);
                // The move puts you on the runner's own position.
                double[] at = at(runner.get(drill), "position");
                return String.format(Locale.ROOT, "move %.3f %.3f %.3f", at[0], at[1], at[2]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    @Test
    void potChasePoison() throws Exception {
        // Poison on the runner takes 1 health every 1.25 s, credited as Poison, down to its last one.
        String out = play("potchase", "key 5", ontoRunner(), "look 0 90", "use");
        // From 20 HP down to the last one is 19 Poison damage, and at 1.25 s (25 ticks) each that
        // is 475 ticks, well within the run; no Harming and no kills.
        assertTrue(out.contains("0 kills · damage 0 Harming + 19 Poison"), out);
    }

    @Test
    void spear() throws Exception {
        // Jabs from 3.5, then from 1.2 inside the dead zone; then use held 3 ticks (too short) and
        // 20 ticks facing away (a miss).
        String out = play("spear", times(4, near(3.5), aim(), "attack", "hud", "tick 15"), times(3, near(1.2), aim(), "attack", "hud", "tick 3"),
                "look 180 0", "hold mouse.right", "tick 3", "release mouse.right", "tick", "hud", "hold mouse.right", "tick 20", "release mouse.right", "tick", "hud");
        roundOver(out, "Spear drill", "spear", "Spear drill:");
        assertTrue(out.contains("Jab from 3.") && any(out, "Too close: inside 2 blocks -25", "too close: back off"), out);
        // Letting go of use ends a charge: before its wind-up, or after it with nothing hit.
        assertTrue(out.contains("Charge too short: no wind-up") && out.contains("Charge missed -10"), out);
    }

    /** A quarter turn the way the drill's arrow points. */
    static Supplier<String> quarterTurn() {
        return () -> {
            try {
                Object you = arena("player"), drill = arena("drill");
                // turnBy's sign picks the way: negative turns -90°, anything else +90°.
                int way = (int) drill.getClass().getMethod("turnBy").invoke(drill);
                float yaw = (float) you.getClass().getMethod("getYRot").invoke(you);
                return String.format(Locale.ROOT, "look %.1f 0", yaw + (way < 0 ? -90 : 90));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    @Test
    void spin() throws Exception {
        // Four quarter turns of a tick each make 360° before the hit.
        String out = play("spin", "hud", times(4, quarterTurn(), "tick"), aim(), "attack", "hud");
        roundOver(out, "360 drill", "spin", "360 drill:");
        assertTrue(out.contains("turn right 360° ▶") || out.contains("◀ turn left 360°"), out);
        assertTrue(out.contains(" and hit in "), out);
    }

    @Test
    void spinFreestyle() throws Exception {
        String out = play("spin freestyle", times(4, quarterTurn(), "tick"), aim(), "attack", "hud");
        roundOver(out, "360 drill", "spin", "360 freestyle:");
        // In freestyle the full turn and hit are scored as a 360 hit.
        assertTrue(out.contains("360 hit! +50"), out);
    }

    @Test
    void strafe() throws Exception {
        String out = play("strafe", times(5, near(2.4), aim(), "attack", "hud", "tick 10"));
        roundOver(out, "Strafe drill", "strafe", "Strafe drill:");
        // The ghost both hits and misses you in this drill, and any one of the player's verdicts
        // is required.
        assertTrue(out.contains("It hit you -40") && out.contains("it missed ") && any(out, "Hit +60", "blind side", "Under-charged"), out);
    }

    @Test
    void sumo() throws Exception {
        String out = play("sumo", times(6, near(2.5), aim(), "attack", "hud", "tick 10"));
        roundOver(out, "Sumo drill", "sumo", "Sumo drill:");
        // Bouts and sprint knockback counts are needed in the summary.
        assertTrue(out.contains("bouts ") && out.contains("sprint KB "), out);
    }

    /** The line after a moment, so what it starts comes later than what came before. */
    static Supplier<String> later(String line) {
        return () -> {
            try {
                // A 5 ms pause before the line is handed over, so whatever it starts comes after
                // the previous line in wall time.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return line;
        };
    }

    @Test
    void wtap() throws Exception {
        // Let go of W after each hit and press it again: the sprint starts over before the next.
        String out = play("wtap", "hold left.control", times(5, "hold w", later("tick 2"), near(2.6), aim(), "attack",
                "release w", "hud", "tick 12"));
        roundOver(out, "W-tap drill", "wtap", "W-tap drill:");
        // The rows count the resets: a verdict can give way to the ghost's hit in the same tick.
        assertTrue(Pattern.compile("W-taps [1-9]\\d*/\\d+ sprint hits").matcher(out).find(), out);
    }

    @Test
    void hitboxTestAndTestbot() throws Exception {
        // /testbot with no argument, after the two sweeps, is expected to print its usage line.
        String out = play("hitboxtest", "/testbot hitbox", "tick 500", "/testbot spear", "tick 520", "/testbot");
        assertTrue(out.contains("[chat] §bHitbox test§7: Hitbox test: still bots at 2.9 to 3.3"), out);
        assertTrue(out.contains("Warm-up: Hitbox test · 1800s"), out);
        assertTrue(out.contains("§bZenleRo§7 bot at 2.90: picked from"), out);
        assertTrue(out.contains("§bZenleRo§7 sweep done."), out);
        // The spear setup widens the still bots' spread to 1.3 to 4.75 blocks.
        assertTrue(out.contains("Hitbox test: still bots at 1.3 to 4.75 and a diamond spear."), out);
        // The crosshair reaches as far as the spear does.
        assertTrue(out.contains("bot at 4.40: picked from") && out.contains("bot at 4.75: picked from"), out);
        assertTrue(out.contains("§bZenleRo§r: /testbot spear or /testbot hitbox."), out);
    }
}
