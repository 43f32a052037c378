// Stand-in for the game's LivingEntity: health, hurt time, swings, item use, knockback and equipment.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwingAnimationType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<List<ParticleOptions>> DATA_EFFECT_PARTICLES = new EntityDataAccessor<>(10);

    /** Which hand swings, with what animation, for how many ticks. */
    public record SwingDescription(InteractionHand hand, SwingAnimationType animation, int duration) {}

    private float health = 20.0f;
    public int hurtTime, hurtDuration = 10, deathTime;
    private float swimAmount, swimAmountO;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public float attackAnim, oAttackAnim;
    public float xxa, yya, zza;
    public float yHeadRot, yBodyRot;
    protected boolean jumping;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    protected Object2LongMap<Entity> recentKineticEnemies = new Object2LongOpenHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean effectParticles;

    protected LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return 20.0f; }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    /** The flat level has no ladders or vines, and nothing here slows or roots an entity. */
    public boolean onClimbable() { return false; }
    public boolean isMobilityRestricted() { return false; }
    public void jumpFromGround() {
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        if (isSprinting()) {
            float a = getYRot() * ((float) Math.PI / 180f);
            addDeltaMovement(new Vec3(-Math.sin(a) * 0.2, 0, Math.cos(a) * 0.2));
        }
    }

    public void swing(InteractionHand hand) {
        swing(hand, getItemInHand(hand).getAttackAnimation(), false);
    }

    public void swing(InteractionHand hand, SwingAnimationType animation, boolean updateSelf) {
        swinging = true;
        swingTime = -1;
        swingingArm = hand;
    }

    public float getSwingAnimation(float partialTick) {
        float d = attackAnim - oAttackAnim;
        if (d < 0) d++;
        return oAttackAnim + d * partialTick;
    }

    public SwingDescription getCurrentSwing() {
        return swinging ? new SwingDescription(swingingArm, getItemInHand(swingingArm).getAttackAnimation(), 6) : null;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
    }
    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    /** A raised shield blocks. */
    public boolean isBlocking() { return isUsingItem() && useItem.is(Items.SHIELD); }
    public ItemStack getUseItem() { return useItem; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }

    /** Deals damage: health drops and the hurt timer starts; answers whether it was taken. */
    public boolean hurt(DamageSource source, float amount) {
        if (isDeadOrDying() || hurtTime > 0) return false;
        setHealth(health - amount);
        hurtTime = hurtDuration;
        handleDamageEvent(source);
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void handleDamageEvent(DamageSource source) {}
    public void handleEntityEvent(byte event) {}
    public void die(DamageSource source) {}

    public void knockback(double strength, double dx, double dz, DamageSource source, float ignored, boolean sprint) {
        if (strength <= 0) return;
        Vec3 v = getDeltaMovement(), push = new Vec3(dx, 0, dz).normalize().scale(strength);
        setDeltaMovement(v.x / 2 - push.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - push.z);
    }

    protected void updateSynchronizedMobEffectParticles() { effectParticles = true; }
    protected void removeEffectParticles() { effectParticles = false; }

    protected void updateSwingTime() {
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        attackAnim = swingTime / 6.0f;
    }

    @Override
    public void tick() {
        oAttackAnim = attackAnim;
        swimAmountO = swimAmount;
        updateSwingTime();
        if (hurtTime > 0) hurtTime--;
        if (useItemRemaining > 0 && --useItemRemaining == 0) stopUsingItem();
        if (jumping && onGround()) jumpFromGround();
        float yaw = getYRot() * ((float) Math.PI / 180f), speed = isSprinting() ? 0.13f : 0.1f;
        double fx = xxa * Math.cos(yaw) - zza * Math.sin(yaw), fz = zza * Math.cos(yaw) + xxa * Math.sin(yaw);
        if (xxa != 0 || zza != 0) addDeltaMovement(new Vec3(fx * speed, 0, fz * speed));
        super.tick();
    }
}
