package zenlero.arena;

import zenlero.ghost.GhostSettings.Difficulty;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

// circles the player at a radius that drifts between min and max, reverses
// direction now and then, and jumps a few blocks on a timer
final class GhostPath implements AimPath {
    /**
     * Only the PRO rate, 20 to 49 ticks, shortens the wait between jumps; other non-EASY
     * difficulties wait 20 to 79.
     */
    private final RandomSource random;
    private final boolean laggy;
    private final double minRadius;
    private final double maxRadius;
    private final double speedScale;
    private final double jumpHeight;

    private Vec3 truePos;
    private double angle;
    private double radius;
    private double radiusGoal;
    private double dir = 1;
    private int dirTicks;
    private int radiusTicks;
    private int jumpTick = -1;    // index into the jump timeline, -1 while on the ground
    /**
     * The first jump comes 40 ground ticks after the path starts, and never on EASY.
     */
    private int jumpWait = 40;
    private int nextPacket;
    private boolean atWall;

    /**
     * The radius starts at the midpoint (3.0 and 3.6 give 3.3) until start() measures the real
     * distance and clamps it into [minRadius, maxRadius].
     */
    GhostPath(RandomSource random, boolean laggy, double minRadius, double maxRadius,
                     double speedScale, double jumpHeight) {
        this.random = random;
        this.laggy = laggy;
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        this.speedScale = speedScale;
        this.jumpHeight = jumpHeight;
        this.radius = this.radiusGoal = (minRadius + maxRadius) / 2;
    }

    // blocks per second at each difficulty
    private static double speed(Difficulty difficulty) {
        return switch (difficulty) {
            case EASY -> 2.0;
            case NORMAL -> 3.2;
            case HARD -> 4.6;
            case PRO -> 5.6;
        };
    }

    // ticks between direction changes, harder difficulties juke more often
    private static int dirChange(Difficulty difficulty, RandomSource random) {
        return switch (difficulty) {
            case EASY -> 30 + random.nextInt(30);
            case NORMAL -> 16 + random.nextInt(24);
            case HARD -> 8 + random.nextInt(16);
            case PRO -> 6 + random.nextInt(14);
        };
    }

    @Override
    public void start(Player player, ArenaGhost ghost) {
        truePos = ghost.position();
        Vec3 from = truePos.subtract(player.position());
        angle = Math.atan2(from.z, from.x);
        radius = Mth.clamp(Math.sqrt(from.x * from.x + from.z * from.z), minRadius, maxRadius);
    }

    @Override
    public void move(Player player, ArenaGhost ghost) {
        Difficulty difficulty = ghost.settings.difficulty;
        // move() may run before start(), so the path seeds itself from the ghost's current spot.
        if (truePos == null) {
            start(player, ghost);
        }
        if (--dirTicks <= 0) {
            dirTicks = dirChange(difficulty, random);
            // Each time the timer runs out there is a 70% chance to reverse; otherwise it keeps
            // circling the same way for another interval.
            if (random.nextDouble() < 0.7) {
                dir = -dir;
            }
        }
        if (--radiusTicks <= 0) {
            radiusTicks = 20 + random.nextInt(25);
            radiusGoal = minRadius + random.nextDouble() * (maxRadius - minRadius);
        }

        // Converts blocks per second into blocks per tick at 20 ticks a second: NORMAL at scale
        // 0.80 gives 3.2 * 0.80 / 20 = 0.128.
        double arcSpeed = speed(difficulty) * speedScale / 20;
        radius += Mth.clamp(radiusGoal - radius, -0.08, 0.08);    // drift toward the goal radius
        // Arc length over radius gives the angle step: 0.128 / 3.3 ≈ 0.039 rad a tick. The radius
        // stays inside [minRadius, maxRadius], so it is zero only if minRadius is.
        angle += dir * arcSpeed / radius;    // closer in, it turns faster

        // height: floor level, plus a jump when the timer runs down; never jumps on easy
        double y = Arena.FLOOR_Y;
        if (difficulty != Difficulty.EASY && jumpHeight > 0) {
            // jumpWait counts down only while on the ground, so the wait starts after landing, not
            // at take-off.
            if (jumpTick < 0 && --jumpWait <= 0) {
                jumpTick = 0;
                jumpWait = 20 + random.nextInt(difficulty == Difficulty.PRO ? 30 : 60);
            }
            if (jumpTick >= 0) {
                // A half sine over ticks 0 to 12: floor at both ends, full jumpHeight at tick 6,
                // 13 ticks in all.
                y += jumpHeight * Math.sin(Math.PI * jumpTick / 12.0);
                if (++jumpTick > 12) {
                    jumpTick = -1;
                }
            }
        }

        Vec3 center = player.position();
        truePos = new Vec3(center.x + Math.cos(angle) * radius, y, center.z + Math.sin(angle) * radius);
        if (!Arena.onFloor(truePos.x, truePos.z, 0.4)) {
            // about to slide off the edge: bounce instead of walking off
            if (!atWall) {
                dir = -dir;
                dirTicks = dirChange(difficulty, random);
            }
            atWall = true;
            truePos = Arena.keepOnFloor(center, truePos.x, y, truePos.z);
        } else {
            atWall = false;
        }

        // no collision, no gravity: the position is set directly
        ghost.noPhysics = true;
        ghost.setNoGravity(true);
        ghost.setDeltaMovement(Vec3.ZERO);
        ghost.xxa = 0;
        ghost.zza = 0;
        ghost.setSprinting(false);
        // atan2 measures from +x, while Minecraft yaw 0 faces +z, hence the -90 so the ghost faces
        // the player.
        float yaw = (float) Math.toDegrees(Math.atan2(center.z - truePos.z, center.x - truePos.x)) - 90;
        ghost.setYRot(yaw);
        ghost.setYHeadRot(yaw);
        ghost.yBodyRot = yaw;
    }

    @Override
    public void place(ArenaGhost ghost) {
        // a laggy ghost only updates its position every few ticks, like late packets
        if (truePos == null) {
            return;
        }
        if (!laggy) {
            ghost.setPos(truePos);
            return;
        }
        // A laggy ghost shows a new position every 4 to 16 ticks. Resetting the old position makes
        // it snap there instead of gliding from the last one.
        if (--nextPacket <= 0) {
            nextPacket = 4 + random.nextInt(13);
            ghost.setPos(truePos);
            ghost.setOldPosAndRot();
        }
    }
}
