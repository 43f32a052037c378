// Stand-in for the game's Entity: position, rotation, velocity and a box, moved by a plain tick, or
// carried by the vehicle it rides.
package net.minecraft.world.entity;

import java.util.UUID;

import org.joml.Quaternionf;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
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
    public void setId(int id) { this.id = id; }
    public boolean isInvisible() { return getSharedFlag(5); }
    public void setInvisible(boolean on) { setSharedFlag(5, on); }
    public RandomSource getRandom() { return random; }
    public double getRandomX(double scale) { return x + getBbWidth() * (2 * random.nextDouble() - 1) * scale; }
    public double getRandomY() { return y + getBbHeight() * random.nextDouble(); }
    public double getRandomZ(double scale) { return z + getBbWidth() * (2 * random.nextDouble() - 1) * scale; }
    /** Turns to look at a point from the eyes. */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        // Ignores the anchor, always looking from the eyes, and leaves yaw unwrapped; the game
        // uses the anchor's point and wraps both angles.
        Vec3 eye = getEyePosition();
        double dx = target.x - eye.x, dy = target.y - eye.y, dz = target.z - eye.z;
        setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90f);
    }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public net.minecraft.world.damagesource.DamageSources damageSources() { return new net.minecraft.world.damagesource.DamageSources(); }
    public void setLevel(Level level) { this.level = level; }
    /**
     * Without a custom name this gives the class's simple name, where the game uses the entity
     * type's name.
     */
    public Component getName() { return customName != null ? customName : Component.literal(getClass().getSimpleName()); }
    public String getPlainTextName() { return getName().getString(); }


    // A name given to the entity and how long it still burns.
    private Component customName;
    private int remainingFireTicks;
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { customName = name; }
    /**
     * Ignored, as is setSilent; the game stores both.
     */
    public void setCustomNameVisible(boolean visible) {}
    public void setSilent(boolean silent) {}
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public EntityType<?> getType() { return EntityType.of(getClass()); }
    public void handleEntityEvent(byte event) {}
    /** The box follows getBbWidth and getBbHeight, so there is nothing to recompute. */
    public void refreshDimensions() {}
    public net.minecraft.world.level.ChunkPos chunkPosition() {
        return new net.minecraft.world.level.ChunkPos(net.minecraft.util.Mth.floor(x) >> 4, net.minecraft.util.Mth.floor(z) >> 4);
    }
    private Entity vehicle;
    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }
    /**
     * Only the rider records the ride; the game also adds it to the vehicle's passengers and can
     * refuse.
     */
    public boolean startRiding(Entity mount) {
        if (mount == this) return false;
        vehicle = mount;
        return true;
    }
    public void stopRiding() { vehicle = null; }
    public boolean isInWater() { return false; }
    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }
    /** The block under the feet. */
    public net.minecraft.core.BlockPos getOnPos() { return net.minecraft.core.BlockPos.containing(x, y - 0.2, z); }
    public float getViewYRot(float partialTick) { return partialTick == 1.0f ? yRot : Mth.lerp(partialTick, yRotO, yRot); }
    public float getViewXRot(float partialTick) { return partialTick == 1.0f ? xRot : Mth.lerp(partialTick, xRotO, xRot); }
    public double distanceToSqr(double px, double py, double pz) { return position().distanceToSqr(new Vec3(px, py, pz)); }
    /** Moves by the given step, landing on the level's floor. */
    public void move(MoverType type, Vec3 step) {
        // Only the level's floor stops the step; unlike the game, walls and other entities block
        // nothing.
        double floor = level == null ? Double.NEGATIVE_INFINITY : level.floorAt(x + step.x, z + step.z, y);
        double ny = Math.max(floor, y + step.y);
        onGround = ny <= floor && step.y <= 0;
        setPos(x + step.x, ny, z + step.z);
    }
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
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    /**
     * One player-sized box for every entity unless overridden; the game takes size from the
     * entity's type and pose.
     */
    public float getBbWidth() { return 0.6f; }
    public float getBbHeight() { return 1.8f; }
    public float getEyeHeight() { return getBbHeight() * 0.9f; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getEyePosition(float partialTick) { return getPosition(partialTick).add(0, getEyeHeight(), 0); }
    /** The position between the last tick's and this one's. */
    public Vec3 getPosition(float partialTick) { return new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y), Mth.lerp(partialTick, zo, z)); }
    public AABB getBoundingBox() {
        double w = getBbWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }
    /**
     * Ignores partialTick, using the current rotation; the game interpolates between ticks.
     */
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(xRot, yRot); }
    public Vec3 getLookAngle() { return getViewVector(1.0f); }
    public static Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD, yaw = -yRot * Mth.DEG_TO_RAD;
        float cosYaw = Mth.cos(yaw), sinYaw = Mth.sin(yaw), cosPitch = Mth.cos(pitch), sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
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
    protected boolean getSharedFlag(int flag) { return (sharedFlags & 1 << flag) != 0; }
    protected void setSharedFlag(int flag, boolean on) {
        sharedFlags = (byte) (on ? sharedFlags | 1 << flag : sharedFlags & ~(1 << flag));
    }

    public boolean isSpectator() { return false; }
    /** Drawn while within 64 blocks of the camera. */
    public boolean shouldRender(double camX, double camY, double camZ) { return distanceToSqr(camX, camY, camZ) < 64 * 64; }
    /** Burning while fire ticks remain; nothing in the flat level sets them. */
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public void clearFire() { remainingFireTicks = 0; }
    /**
     * True for any entity not removed, where the game's Entity defaults to false.
     */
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
        if (vehicle != null && vehicle.isRemoved()) stopRiding();
        // A passenger sits on top of its vehicle and doesn't move itself.
        if (vehicle != null) {
            setPos(vehicle.getX(), vehicle.getY() + vehicle.getBbHeight(), vehicle.getZ());
            deltaMovement = Vec3.ZERO;
            return;
        }
        if (noPhysics) {
            setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
            return;
        }
        // The game's Entity.tick moves nothing; here every entity falls by 0.08 a tick, with
        // vertical drag 0.98 and horizontal drag 0.91 in air or 0.546 on ground.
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
        // Drag of the ground the step began on, so a launch from the ground slows at once.
        float drag = onGround ? 0.546f : 0.91f;
        onGround = landed;
        deltaMovement = new Vec3(v.x * drag, v.y * 0.98, v.z * drag);
    }
}
