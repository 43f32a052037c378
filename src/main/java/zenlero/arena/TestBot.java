package zenlero.arena;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * /testbot spear|hitbox: starts the hitbox test with that course, then sweeps your crosshair
 * across each bot in turn and tells how wide a turn it was picked over.
 */
public final class TestBot {
    /** Degrees swept each side of a bot's centre. */
    static final float SPAN = 20f;
    /** Degrees turned per tick. */
    static final float STEP = 0.5f;

    private static final List<BeatBot> queue = new ArrayList<>();
    private static BeatBot bot;
    private static float centre, offset, firstPicked, lastPicked;
    private static boolean picked;
    private static int wait;

    private TestBot() {
    }

    /** The words after /testbot; false for words it doesn't know. */
    public static boolean command(String course) {
        if (!course.equals("spear") && !course.equals("hitbox")) return false;
        HitboxTestDrill.SPEAR = course.equals("spear");
        HitboxTestDrill.AROUND = false;
        queue.clear();
        bot = null;
        Arena.startDrill(new HitboxTestDrill());
        // The bots are placed on the drill's first tick.
        wait = 2;
        return true;
    }

    /** Each client tick: one step of the sweep. */
    public static void tick(Minecraft mc) {
        LocalPlayer you = mc.player;
        if (wait == 0 || you == null || mc.level == null) return;
        if (wait > 1) {
            if (--wait == 1) {
                for (Entity e : mc.level.entitiesForRendering()) if (e instanceof BeatBot b) queue.add(b);
                queue.sort(Comparator.comparingInt(Entity::getId).reversed());
                if (queue.isEmpty()) wait = 0;
            }
            return;
        }
        // The crosshair was picked this tick from the look set on the last one.
        if (bot != null && mc.crosshairPickEntity == bot) {
            if (!picked) firstPicked = offset;
            picked = true;
            lastPicked = offset;
        }
        if (bot == null || offset >= SPAN) {
            if (bot != null) report(mc, you);
            if (queue.isEmpty()) {
                wait = 0;
                bot = null;
                Drill.tell("§bZenleRo§7 sweep done.");
                return;
            }
            bot = queue.remove(0);
            Vec3 eye = you.getEyePosition();
            Vec3 mid = bot.getBoundingBox().getCenter();
            centre = (float) Math.toDegrees(Math.atan2(mid.z - eye.z, mid.x - eye.x)) - 90f;
            you.setXRot((float) -Math.toDegrees(Math.atan2(mid.y - eye.y,
                    Math.hypot(mid.x - eye.x, mid.z - eye.z))));
            offset = -SPAN;
            picked = false;
        } else {
            offset += STEP;
        }
        you.setYRot(centre + offset);
    }

    private static void report(Minecraft mc, LocalPlayer you) {
        double distance = Math.hypot(bot.getX() - you.getX(), bot.getZ() - you.getZ());
        Drill.tell(picked
                ? String.format(Locale.ROOT, "§bZenleRo§7 bot at %.2f: picked from %+.1f° to %+.1f° (%.1f° wide)",
                        distance, firstPicked, lastPicked, lastPicked - firstPicked)
                : String.format(Locale.ROOT, "§bZenleRo§7 bot at %.2f: never picked", distance));
    }
}
