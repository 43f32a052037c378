package zenlero.arena;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.UUID;

import zenlero.compat.Mc;
import zenlero.ghost.GhostSettings;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.phys.Vec3;

/**
 * A remote player in a spar. It is not driven by a model: received snapshots of
 * the opponent's position, pose and state are replayed with a short delay,
 * interpolating between them.
 */
public final class SparFoe extends ArenaGhost {

    /** One snapshot as received. */
    record Snap(long ms, int life, double x, double y, double z, float yaw, float pitch,
                float head, float body,
                int flags, int slot, float health, float absorption, int swings) {}

    /**
     * Bit flags within Snap.flags; several can be set at once.
     */
    static final int GROUND = 1, SPRINT = 2, SNEAK = 4, USING = 8, OFFHAND = 16;

    /** Playback delay behind the snapshot clock. */
    static final int DELAY_MS = 100;

    private final ArrayDeque<Snap> snaps = new ArrayDeque<>();
    /**
     * Tracks the smallest transit seen, with a slow creep upward (see snapshot()).
     */
    private long offset; // smallest ms seen between local receipt and snapshot time
    private boolean offsetKnown;
    /**
     * Starts true so the very first position is placed without interpolation.
     */
    private boolean jump = true;
    /**
     * -1 means no life seen yet; swingsShown -1 means no swing count to compare against yet.
     */
    private int life = -1;
    private int swingsShown = -1;

    SparFoe(ClientLevel level, UUID uuid, String name) {
        super(level, new GhostSettings(), new GameProfile(uuid, name));
    }

    @Override
    public PlayerSkin getSkin() {
        // Vanilla's default skin for the UUID.
        return DefaultPlayerSkin.get(getUUID());
    }

    @Override
    boolean puppet() {
        return true;
    }

    /** Receive one snapshot; snapshots from an earlier life are dropped. */
    void snapshot(Snap snap, long now) {
        // Lives wrap around as a byte, so compare the difference.
        if (life >= 0 && (byte) (snap.life() - life) < 0) return;
        // The wrap check keeps an earlier life out: at life 3, a snap with life 2 gives (byte) -1
        // and is dropped. At life 255, a snap with life 0 gives (byte) -255 = 1 and is accepted as
        // newer.
        if (snap.life() != life) {
            snaps.clear();
            life = snap.life();
            jump = true; // a remembered place after a respawn would smear a line
        }
        long transit = now - snap.ms();
        // Keeps the lowest transit, but grows by 1 ms per snapshot so it can recover from one
        // unusually fast packet. Offset 50 with transit 80 becomes 51.
        offset = offsetKnown ? Math.min(transit, offset + 1) : transit;
        offsetKnown = true;
        // The offset is updated even for a duplicate or out-of-order snapshot. The queue only
        // takes strictly newer times and holds at most 40.
        if (!snaps.isEmpty() && snap.ms() <= snaps.peekLast().ms()) return;
        snaps.addLast(snap);
        while (snaps.size() > 40) snaps.removeFirst();
    }

    /** The newest snapshot, to predict from. */
    Snap latest() {
        return snaps.peekLast();
    }

    /** The strike origin for reach evidence, if one was reported. */
    private Vec3 strikeEye;

    /** Remember where this strike came from. */
    void strikeFrom(Vec3 eye) {
        strikeEye = eye;
    }

    /** The point to measure reach from: the reported strike eye, else the body's eye. */
    public Vec3 strikeEye() {
        return strikeEye != null ? strikeEye : getEyePosition();
    }

    @Override
    void puppetTick() {
        // Position comes only from snapshots, so no velocity or gravity may carry over between
        // ticks.
        setDeltaMovement(Vec3.ZERO);
        setNoGravity(true);
        ArenaCombat.syncEquipment(this);

        Snap before = null;
        Snap after = null;
        if (!snaps.isEmpty()) {
            // Playback time on the sender's clock, DELAY_MS behind the newest estimate.
            long target = System.currentTimeMillis() - offset - DELAY_MS;
            for (Snap snap : snaps) {
                if (snap.ms() > target) {
                    after = snap;
                    break;
                }
                before = snap;
            }
            // All snapshots are newer than the target: hold at the oldest. If after is null
            // instead, all are older and the newest is held. Either way alpha is 0.
            if (before == null) {
                before = after;
                after = null;
            }
            // Math.max(1, ...) keeps the divisor nonzero; the clamp keeps alpha within 0..1.
            double alpha = after == null ? 0 : Mth.clamp(
                    (double) (target - before.ms()) / Math.max(1, after.ms() - before.ms()), 0, 1);
            Snap right = after != null ? after : before;
            double x = Mth.lerp(alpha, before.x(), right.x());
            double y = Mth.lerp(alpha, before.y(), right.y());
            double z = Mth.lerp(alpha, before.z(), right.z());
            // 16 is squared distance, so a move of more than 4 blocks in one tick warps.
            boolean warp = jump || distanceToSqr(x, y, z) > 16;
            setPos(x, y, z);
            if (warp) {
                // Never interpolate across a respawn or a yanked position: the old
                // positions jump with it or the model draws a line which isn't real.
                xOld = xo = x;
                yOld = yo = y;
                zOld = zo = z;
                jump = false;
            }
            // State comes from the nearer snapshot; rotation interpolates between the two.
            Snap now = alpha < 0.5 || after == null ? before : after;
            setOnGround((now.flags() & GROUND) != 0);
            setSprinting((now.flags() & SPRINT) != 0);
            setShiftKeyDown((now.flags() & SNEAK) != 0);
            if (getInventory().getSelectedSlot() != now.slot()) {
                getInventory().setSelectedSlot(now.slot());
            }
            boolean using = (now.flags() & USING) != 0;
            boolean offhand = (now.flags() & OFFHAND) != 0;
            if (using && !isUsingItem()) {
                if (offhand) {
                    raiseShield();
                } else {
                    startUsingItem(InteractionHand.MAIN_HAND);
                    raiseShieldFlags(InteractionHand.MAIN_HAND);
                }
            } else if (!using && isUsingItem()) {
                lowerShield();
            }
            // Health mirrors the opponent, floored at half a heart.
            if (!isInvisible()) {
                // Health is kept within [0.5, max], so it never reaches zero here whatever the
                // snapshot says.
                setHealth(Math.max(0.5f, Math.min(getMaxHealth(), now.health())));
                setAbsorptionAmount(Math.max(0, now.absorption()));
            }
            // The arm swings whenever the swing count changes, but not on the first snapshot,
            // which only sets the baseline.
            if (swingsShown >= 0 && now.swings() != swingsShown) {
                Mc.swingArm(this);
            }
            swingsShown = now.swings();
            playerTick();
            setYRot(lerpDeg(alpha, before.yaw(), right.yaw()));
            setXRot((float) Mth.lerp(alpha, before.pitch(), right.pitch()));
            setYHeadRot(lerpDeg(alpha, before.head(), right.head()));
            yBodyRot = lerpDeg(alpha, before.body(), right.body());
            if (warp) {
                // After a warp the old rotations jump too, or the model visibly spins.
                yRotO = getYRot();
                xRotO = getXRot();
                yHeadRotO = getYHeadRot();
                yBodyRotO = yBodyRot;
            }
            // Zeroed again after playerTick so no motion built up during the tick carries into the
            // next one.
            setDeltaMovement(Vec3.ZERO);
        } else {
            playerTick();
            setDeltaMovement(Vec3.ZERO);
        }
    }

    private static float lerpDeg(double alpha, float a, float b) {
        // Turns the short way round: from 350 to 10 the difference wraps to 20, passing through 0
        // rather than back through 180.
        return a + (float) (alpha * Mth.wrapDegrees(b - a));
    }
}
