package zenlero.replay;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Supplier;

import zenlero.compat.Mc;
import zenlero.mixin.LivingSwimAccess;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * A scripted dummy player. It is positioned entirely by playback and never
 * ticks itself.
 */
public final class ReplayPuppet extends AbstractClientPlayer {

    private final Supplier<PlayerSkin> skin;
    final boolean ghost;
    public boolean isGhost() { return ghost; }
    private static int made;

    /** Equipment slots, in the order the recorder writes them (MAINHAND first). */
    private static final EquipmentSlot[] SLOTS = {
        EquipmentSlot.MAINHAND,
        EquipmentSlot.HEAD,
        EquipmentSlot.CHEST,
        EquipmentSlot.LEGS,
        EquipmentSlot.FEET,
        EquipmentSlot.OFFHAND,
    };

    /** A corpse is never picked by the crosshair. */
    public boolean corpse;

    /** The recorded main-hand item id. */
    private String weapon;
    /** Once set, the puppet is no longer rendered. */
    boolean gone;

    public ReplayPuppet(ClientLevel level, String name, String[] wear,
                        Supplier<PlayerSkin> skin, boolean ghost) {
        // The creation counter gives every puppet a distinct UUID, so two puppets with the same
        // name never share a profile id.
        super(level, new GameProfile(
            UUID.nameUUIDFromBytes(("zenlero-replay-" + name + "-" + (++made)).getBytes(StandardCharsets.UTF_8)),
            // profile names are limited to 16 characters
            name.length() > 16 ? name.substring(0, 16) : name));
        // Empty slots stay empty; an unknown item leaves the slot empty.
        weapon = wear.length > 0 ? wear[0] : "minecraft:air";
        // Entries beyond the six slots are ignored. Slots past a short array stay empty.
        for (int i = 0; i < Math.min(SLOTS.length, wear.length); i++) {
            if (wear[i].isEmpty()) continue;
            Item it = BuiltInRegistries.ITEM.getValue(Identifier.parse(wear[i]));
            setItemSlot(SLOTS[i], it == null ? ItemStack.EMPTY : new ItemStack(it));
        }
        // With physics and gravity off, only playback moves the puppet.
        noPhysics = true;
        setNoGravity(true);
        this.skin = skin;
        this.ghost = ghost;
    }

    /** Re-dress this dummy: every given slot is replaced, and an empty entry clears its slot. */
    void wear(String[] wear) {
        weapon = wear.length > 0 ? wear[0] : "minecraft:air";
        // Slots past the array's length keep what they had.
        for (int i = 0; i < Math.min(SLOTS.length, wear.length); i++) {
            Item it = wear[i].isEmpty() ? null : BuiltInRegistries.ITEM.getValue(Identifier.parse(wear[i]));
            setItemSlot(SLOTS[i], it == null ? ItemStack.EMPTY : new ItemStack(it));
        }
    }

    @Override
    public PlayerSkin getSkin() {
        PlayerSkin own = skin == null ? null : skin.get();
        // Fall back to the default skin while none is available.
        return own != null ? own : super.getSkin();
    }

    @Override public boolean shouldRender(double x, double y, double z) { return !gone && super.shouldRender(x, y, z); }
    @Override public boolean isPickable() { return !corpse && super.isPickable(); }
    @Override public boolean isSpectator() { return false; }
    @Override public boolean isCreative() { return false; }
    @Override public void tick() {} // driven by playback only

    /** Held items follow the flags: 0x20 forces a diamond axe, 0x10 raises the offhand item. */
    void gear(int flags) {
        String held = (flags & Replay.AXE) != 0 ? "minecraft:diamond_axe" : weapon;
        // The main hand is rebuilt only when the wanted id differs from the held item's registry
        // id. Ids must be in full namespace:path form, or a new stack is set on every frame.
        if (!BuiltInRegistries.ITEM.getKey(getMainHandItem().getItem()).toString().equals(held)) {
            Item it = BuiltInRegistries.ITEM.getValue(Identifier.parse(held));
            setItemSlot(EquipmentSlot.MAINHAND, it == null ? ItemStack.EMPTY : new ItemStack(it));
        }
        boolean blocking = (flags & Replay.BLOCKING) != 0 && !getOffhandItem().isEmpty();
        if (blocking != isUsingItem()) {
            if (blocking) startUsingItem(InteractionHand.OFF_HAND);
            else stopUsingItem();
            // Bits 1 and 2 mark an item in use and the offhand as the using hand. They are written
            // only when the blocking state changes.
            setLivingEntityFlag(1, blocking); setLivingEntityFlag(2, blocking);
        }
    }

    /** Applies one recorded frame to an entity. */
    static void pose(LivingEntity e, Vec3 pos, float yaw, float pitch,
                     float body, float swing, int hurt, int flags) {
        // Current values become the previous ones before anything new is set, so the renderer
        // interpolates from the last frame to this one.
        e.setOldPosAndRot();
        e.yBodyRotO = e.yBodyRot;
        e.yHeadRotO = e.yHeadRot;
        e.setInvisible((flags & Replay.PRESENT) == 0); // flag 8 marks the entity as visible
        e.setPos(pos);
        // Velocity is zeroed because position comes only from the recording.
        e.setDeltaMovement(Vec3.ZERO);
        e.setYRot(yaw);
        e.setXRot(pitch);
        e.setYHeadRot(yaw);
        e.yBodyRot = body;
        Mc.setSwing(e, swing);
        e.hurtTime = hurt;
        e.hurtDuration = 10;
        e.setSprinting((flags & Replay.SPRINT) != 0);
        boolean crouch = (flags & Replay.CROUCH) != 0;
        e.setShiftKeyDown(crouch);
        boolean swim = (flags & Replay.SWIM) != 0;
        boolean fly = (flags & Replay.FLY) != 0;
        boolean spin = (flags & Replay.SPIN) != 0;
        // Swimming wins over fall-flying, then spin attack, then crouching. Non-players keep
        // whatever pose they have.
        if (e instanceof Player) e.setPose(swim ? Pose.SWIMMING
            : fly ? Pose.FALL_FLYING
            : spin ? Pose.SPIN_ATTACK
            : crouch ? Pose.CROUCHING : Pose.STANDING);
        // the swim amount eases toward the recorded state by 0.09 per frame
        LivingSwimAccess swimAcc = (LivingSwimAccess) e;
        // The old amount is saved before the new one is set so rendering eases between frames.
        // From 0 with swim held, the amount goes 0.09, 0.18 and so on, and is clamped to 1 on the
        // twelfth frame.
        float amt = swimAcc.zenlero$swimAmount();
        swimAcc.zenlero$setSwimAmountO(amt);
        swimAcc.zenlero$setSwimAmount(swim ? Math.min(1f, amt + 0.09f) : Math.max(0f, amt - 0.09f));
        if (e instanceof ReplayPuppet p) p.motion(fly, spin);
        e.setOnGround((flags & Replay.GROUND) != 0);
        // While the flag is set, fire is refreshed to 20 ticks each frame. Clearing the flag puts
        // it out at once.
        e.setRemainingFireTicks((flags & Replay.FIRE) != 0 ? 20 : 0);
        boolean dead = (flags & Replay.DEAD) != 0;
        // Health is touched only when the dead flag and the entity disagree, so a revived entity
        // comes back at full max health.
        if (dead != e.isDeadOrDying()) e.setHealth(dead ? 0f : e.getMaxHealth());
        // Only puppets advance their death timer here, capped at 20. Other dead entities keep
        // theirs.
        if (!dead) e.deathTime = 0;
        else if (e instanceof ReplayPuppet) e.deathTime = Math.min(20, e.deathTime + 1);
        e.calculateEntityAnimation(false);
        if (e instanceof ReplayPuppet p) {
            // tick() does nothing, so the tick count is advanced here, once per applied frame.
            e.tickCount++;
            p.gear(flags);
        }
    }

    /** Sets the fall-flying and spin-attack state. */
    void motion(boolean fallFlying, boolean spin) {
        setSharedFlag(7, fallFlying); // fall-flying flag
        // Counts up each frame while flying and restarts from 0 afterwards.
        fallFlyTicks = fallFlying ? fallFlyTicks + 1 : 0;
        setLivingEntityFlag(4, spin);
        autoSpinAttackTicks = spin ? 20 : 0;
    }

    /** Applies a recorded scale (if positive and not 1) and baby state. */
    static void size(LivingEntity e, float scale, boolean baby) {
        AttributeInstance attribute = e.getAttribute(Attributes.SCALE);
        // A scale of 1, or one that is not positive, leaves the base value as it was, so an
        // earlier scale is not reset. Baby state is only ever switched on.
        if (attribute != null && scale > 0f && scale != 1f) attribute.setBaseValue(scale);
        if (baby && e instanceof Mob mob) mob.setBaby(true);
        // Dimensions are recomputed after the scale and baby changes so the hitbox follows them.
        e.refreshDimensions();
    }

    /** Re-anchor after a rewind/spawn so the first frame lerps nothing. */
    static void snap(LivingEntity e) {
        e.setOldPosAndRot();
        e.yBodyRotO = e.yBodyRot;
        e.yHeadRotO = e.yHeadRot;
        Mc.snapSwing(e);
        LivingSwimAccess swimAcc = (LivingSwimAccess) e;
        // The swim amount jumps straight to the pose's end value, so no easing plays on the first
        // frame.
        float amt = e.getPose() == Pose.SWIMMING ? 1f : 0f;
        swimAcc.zenlero$setSwimAmount(amt);
        swimAcc.zenlero$setSwimAmountO(amt);
    }
}
