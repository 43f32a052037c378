// Stand-in for the game's Entity: position, rotation, velocity and a box, moved by a plain tick.
package net.minecraft.world.entity;

import java.util.UUID;

import org.joml.Quaternionf;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private final int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean noPhysics;
    private boolean noGravity;
    public int tickCount;
    public double fallDistance;
    private RemovalReason removalReason;
    private Pose pose = Pose.STANDING;
    private byte sharedFlags;

    protected Entity(Level level) {
        this.level = level;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public Component getName() { return Component.literal(getClass().getSimpleName()); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot, -90.0f, 90.0f); }
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }
    public void setOldPosAndRot() {
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public void addDeltaMovement(Vec3 v) { deltaMovement = deltaMovement.add(v); }
    public void push(double dx, double dy, double dz) { deltaMovement = deltaMovement.add(dx, dy, dz); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public float getBbWidth() { return 0.6f; }
    public float getBbHeight() { return 1.8f; }
    public float getEyeHeight() { return getBbHeight() * 0.9f; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public AABB getBoundingBox() {
        double w = getBbWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(xRot, yRot); }
    public Vec3 getLookAngle() { return getViewVector(1.0f); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float f = xRot * Mth.DEG_TO_RAD, g = -yRot * Mth.DEG_TO_RAD;
        float h = Mth.cos(g), i = Mth.sin(g), j = Mth.cos(f), k = Mth.sin(f);
        return new Vec3(i * j, -k, h * j);
    }
    public double distanceTo(Entity e) { return Math.sqrt(distanceToSqr(e)); }
    public double distanceToSqr(Entity e) { return position().distanceToSqr(e.position()); }

    public void pushFromExplosion(Vec3 push) { addDeltaMovement(push); }

    /** The rotation of the entity's look: yaw about the vertical, then pitch. */
    public Quaternionf getLookQuaternion() {
        return new Quaternionf().rotationYXZ(-yRot * Mth.DEG_TO_RAD, xRot * Mth.DEG_TO_RAD, 0);
    }

    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }
    public boolean isSprinting() { return getSharedFlag(3); }
    public void setSprinting(boolean on) { setSharedFlag(3, on); }
    public boolean isShiftKeyDown() { return getSharedFlag(1); }
    public void setShiftKeyDown(boolean on) { setSharedFlag(1, on); }
    public boolean isCurrentlyGlowing() { return getSharedFlag(6); }
    protected boolean getSharedFlag(int flag) { return (sharedFlags & 1 << flag) != 0; }
    protected void setSharedFlag(int flag, boolean on) {
        sharedFlags = (byte) (on ? sharedFlags | 1 << flag : sharedFlags & ~(1 << flag));
    }

    public boolean isSpectator() { return false; }
    public boolean isPickable() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }
    public void remove(RemovalReason reason) { removalReason = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void resetFallDistance() { fallDistance = 0; }
    public MoveSimulationType getMoveSimulationType() { return MoveSimulationType.SERVER; }

    /** A plain tick: velocity moves the entity, with gravity and drag, down to the level's floor. */
    public void tick() {
        setOldPosAndRot();
        tickCount++;
        if (noPhysics) {
            setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
            return;
        }
        Vec3 v = deltaMovement;
        if (!noGravity) v = v.add(0, -0.08, 0);
        double ny = y + v.y;
        double floor = level == null ? Double.NEGATIVE_INFINITY : level.floorAt(x + v.x, z + v.z, y);
        boolean landed = ny <= floor;
        if (landed) {
            ny = floor;
            if (!onGround) fallDistance = 0;
            v = new Vec3(v.x, 0, v.z);
        } else if (v.y < 0) {
            fallDistance -= v.y;
        }
        setPos(x + v.x, ny, z + v.z);
        onGround = landed;
        float drag = landed ? 0.546f : 0.91f;
        deltaMovement = new Vec3(v.x * drag, v.y * 0.98, v.z * drag);
    }
}
