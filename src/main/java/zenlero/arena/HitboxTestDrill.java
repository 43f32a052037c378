/*
 * Builds a still course of client-side BeatBot targets at fixed angle, distance and height offsets
 * from where the player first stood, so hitboxes can be checked by hand. The static flags pick the
 * table (SPEAR, then AROUND, then the default), and start rebuilds the bots from it, keeping it in
 * specs so perTick indexes the same rows; MOVING makes perTick sway them sideways. Bots are healed
 * every tick, the arena's own ghost is hidden and parked 10 blocks behind the starting heading,
 * and stop removes the bots and makes the ghost visible again.
 */
package zenlero.arena;

import java.util.ArrayList;
import java.util.List;

import zenlero.Horizon;
import zenlero.ReachZone;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

// a test course, not a training drill: bots standing still at fixed angles
// and distances around the player, so every hitbox can be checked by hand
public final class HitboxTestDrill extends Drill {
    // each row: {angle from your yaw, distance, height above the floor, swimming if > 0}
    static final double[][] BOTS = {
            {-50, 2.9, 0, 0}, {-30, 3.1, 0, 0}, {-10, 3.3, 0, 0},
            { 10, 3.05, 0, 1}, { 30, 3.2, 1.25, 0}, { 50, 3.15, 0, 0},
    };
    // the spear course, from close in to past sword reach
    static final double[][] SPEAR_BOTS = {
            {-40, 1.3, 0, 0}, {-20, 1.95, 0, 0}, { 0, 2.4, 0, 0},
            { 20, 3.0, 0, 0}, { 40, 4.4, 0, 0}, { 55, 4.75, 0, 0},
    };
    // a full ring around the player at one radius
    static final double[][] AROUND_BOTS = {
            {   0, 3, 0, 0}, {  45, 3, 2.2, 0}, {  90, 3, 0, 1}, { 135, 3, 0, 0},
            { 180, 3, 2.2, 0}, { 225, 3, 0, 1}, { 270, 3, 0, 0}, { 315, 3, 2.2, 0},
    };
    /**
     * Read by intro, kitYou and rows at any time, but the bots change only on the next start.
     */
    public static boolean SPEAR;
    public static boolean AROUND;
    /**
     * SPEAR is tested first, so it wins when both flags are set.
     */
    private static double[][] bots() {
        return SPEAR ? SPEAR_BOTS : AROUND ? AROUND_BOTS : BOTS;
    }
    private final List<BeatBot> bots = new ArrayList<>();
    private ClientLevel level;
    private ArenaGhost hidden;
    private Vec3 center;
    /**
     * Captured with center on the first start only.
     */
    private float yaw;
    // the course the current bots were built from
    private double[][] specs;

    // makes the bots wobble sideways along their positions
    public static boolean MOVING;

    @Override
    public String name() {
        return "Hitbox test";
    }

    @Override
    public String id() {
        return "hitboxtest";
    }

    @Override
    public Ghost ghost() {
        return Ghost.PATH;
    }

    @Override
    boolean locksYou() {
        return true;
    }

    @Override
    public String intro() {
        return SPEAR
                ? "Hitbox test: still bots at 1.3 to 4.75 and a diamond spear. /testbot spear sweeps the crosshair over them."
                : "Hitbox test: still bots at 2.9 to 3.3, standing, swimming and in the air. "
                + "/testbot hitbox sweeps the crosshair over them.";
    }

    @Override
    protected int roundTicks() {
        return 36000;
    }

    @Override
    Kit.Loadout kitYou() {
        // Without the spear course no loadout is returned.
        if (!SPEAR) {
            return null;
        }
        // Works on a copy, so setting spear and diamond leaves the player's own loadout unchanged.
        Kit.Loadout loadout = Kit.yours().copy();
        loadout.weapon = "spear";
        loadout.sword = "diamond";
        return loadout.clean();
    }

    @Override
    void start(Player player, ArenaGhost ghost) {
        super.start(player, ghost);
        level = (ClientLevel) player.level();
        hidden = ghost;
        // Set only once, so later starts rebuild the course around the same spot even after the
        // player has moved.
        if (center == null) {
            center = player.position();
            yaw = player.getYRot();
        }
        // Clears the previous bots first, so a repeated start does not stack duplicates.
        for (BeatBot bot : bots) {
            level.removeEntity(bot.getId(), Entity.RemovalReason.DISCARDED);
        }
        bots.clear();
        // Kept so perTick reads the table the bots were actually built from, even if the flags
        // change later.
        specs = bots();
        for (int i = 0; i < bots().length; i++) {
            double[] spec = bots()[i];
            BeatBot bot = new BeatBot(level, i, 900 + i);
            // Fixed ids counting down from Integer.MAX_VALUE - 500 (bot 2 gets MAX_VALUE - 502),
            // the ids removeEntity uses in start and stop.
            bot.setId(Integer.MAX_VALUE - 500 - i);
            if (spec[3] > 0) {
                bot.pose = Pose.SWIMMING;    // shorter than an upright target
            }
            // With angle a, the offset (-sin a, cos a) is Minecraft's forward direction for that
            // yaw, so a spec angle of 0 at yaw 0 and distance 3 puts the bot at center z + 3,
            // straight ahead.
            double a = Math.toRadians(yaw + spec[0]);
            bot.want = new Vec3(center.x - Math.sin(a) * spec[1], Arena.FLOOR_Y + spec[2],
                    center.z + Math.cos(a) * spec[1]);
            // Turns each bot to face the center.
            float facing = (float) Math.toDegrees(Math.atan2(center.z - bot.want.z, center.x - bot.want.x)) - 90;
            bot.setYRot(facing);
            bot.setYHeadRot(facing);
            bot.yBodyRot = facing;
            bot.setPos(bot.want);    // no walk-in: these bots are test props
            bot.setOldPosAndRot();
            level.addEntity(bot);
            bots.add(bot);
        }
    }

    @Override
    protected void perTick(Player player, ArenaGhost ghost) {
        for (int i = 0; i < bots.size(); i++) {
            BeatBot bot = bots.get(i);
            // Refilled every tick, so hits never kill a bot.
            bot.setHealth(bot.getMaxHealth());
            if (!MOVING) {
                continue;
            }
            double[] spec = specs[i];
            double a = Math.toRadians(yaw + spec[0]);
            // up to one block sideways, phase-shifted per bot
            double along = Math.sin(ticks * 0.2 + i) * 1.0;
            bot.want = new Vec3(center.x - Math.sin(a) * spec[1] + Math.cos(a) * along,
                    Arena.FLOOR_Y + spec[2],
                    center.z + Math.cos(a) * spec[1] + Math.sin(a) * along);
        }
    }

    @Override
    boolean onEntityHit(Entity entity) {
        // Only BeatBot hits are accepted.
        return entity instanceof BeatBot;
    }

    @Override
    void overlay() {
        if (ReachZone.enabled) {
            for (BeatBot bot : bots) {
                ReachZone.draw(Minecraft.getInstance(), bot);
            }
        }
        if (Horizon.enabled) {
            for (BeatBot bot : bots) {
                Horizon.drawOn(Minecraft.getInstance(), bot);
            }
        }
    }

    @Override
    void moveGhost(Player player, ArenaGhost ghost) {
        // the real ghost is hidden and held still behind the player
        ghost.setInvisible(true);
        ghost.noPhysics = true;
        ghost.setNoGravity(true);
        ghost.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    void placeGhost(ArenaGhost ghost) {
        if (center != null) {
            // The offset (sin, -cos) of the yaw is the opposite of forward, which puts the ghost
            // 10 blocks behind the starting heading.
            ghost.setPos(center.x + Math.sin(Math.toRadians(yaw)) * 10.0, Arena.FLOOR_Y,
                    center.z - Math.cos(Math.toRadians(yaw)) * 10.0);
        }
    }

    @Override
    void stop() {
        // level is null when start never ran.
        if (level != null) {
            for (BeatBot bot : bots) {
                level.removeEntity(bot.getId(), Entity.RemovalReason.DISCARDED);
            }
        }
        bots.clear();
        // Undoes what moveGhost set on the ghost.
        if (hidden != null) {
            hidden.setInvisible(false);
            hidden.noPhysics = false;
            hidden.setNoGravity(false);
        }
    }

    @Override
    public List<Row> rows() {
        return List.of(new Row(SPEAR
                        ? "6 still bots: 1.3 to 4.75, a spear in hand"
                        : "6 still bots: 2.9 to 3.3, one swimming, one in the air", 0xFFFFFFFF));
    }

    @Override
    public String hint() {
        return "Test only";
    }

    @Override
    protected String summary() {
        return "test";
    }

    @Override
    protected List<String> tips() {
        return list();
    }
}
