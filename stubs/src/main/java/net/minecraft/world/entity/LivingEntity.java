// Stand-in for the game's LivingEntity: health, hurt time, swings, item use, knockback and equipment.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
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
    public float xxa, zza;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    protected boolean jumping;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    protected Object2LongMap<Entity> recentKineticEnemies = new Object2LongOpenHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();

    protected LivingEntity(Level level) {
        super(level);
    }

    private final Map<Holder<net.minecraft.world.entity.ai.attributes.Attribute>, net.minecraft.world.entity.ai.attributes.AttributeInstance> attributes = new java.util.HashMap<>();
    protected int fallFlyTicks, autoSpinAttackTicks;
    public float getSwimAmount(float partialTick) { return swimAmountO + (swimAmount - swimAmountO) * partialTick; }
    public boolean isBaby() { return false; }
    public boolean isAutoSpinAttack() { return (livingFlags & 4) != 0; }
    public net.minecraft.world.entity.ai.attributes.AttributeInstance getAttribute(Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        // Any attribute asked for gets an instance here, while the game returns null for an
        // attribute the entity does not have.
        return attributes.computeIfAbsent(attribute, net.minecraft.world.entity.ai.attributes.AttributeInstance::new);
    }
    /** The Scale attribute, halved for a baby. */
    public float getScale() {
        return (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.SCALE) * (isBaby() ? 0.5f : 1f);
    }
    @Override public float getBbWidth() { return super.getBbWidth() * getScale(); }
    @Override public float getBbHeight() { return super.getBbHeight() * getScale(); }
    /** Walk animation: the stand-in draws nothing, so it keeps none. */
    public void calculateEntityAnimation(boolean flying) {}
    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    /** Adds or replaces an effect. */
    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }
    public Vec3 currentImpulseImpactPos;
    private boolean ignoreFallDamageFromCurrentImpulse;
    private float absorption;
    private byte livingFlags;
    /** Bit 1 is "using an item", bit 2 "with the off hand". */
    protected void setLivingEntityFlag(int flag, boolean on) {
        livingFlags = (byte) (on ? livingFlags | flag : livingFlags & ~flag);
    }
    public float getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(float amount) { absorption = Math.max(0, amount); }
    public boolean isFallFlying() { return false; }
    public boolean onClimbable() { return false; }
    /** Raising a blocking item, once its delay has passed. */
    public boolean isBlocking() {
        net.minecraft.world.item.component.BlocksAttacks blocks = useItem.get(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS);
        return isUsingItem() && blocks != null && getTicksUsingItem() >= blocks.blockDelayTicks();
    }
    /** The attribute's default plus what the worn armour or the held item adds. */
    public double getAttributeValue(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        double value = attributes.containsKey(attribute) ? attributes.get(attribute).getBaseValue() : attribute.value().defaultValue();
        boolean worn = attribute == net.minecraft.world.entity.ai.attributes.Attributes.ARMOR
                || attribute == net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS
                || attribute == net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            boolean armor = slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND;
            if (armor != worn || !armor && slot != EquipmentSlot.MAINHAND) continue;
            net.minecraft.world.item.component.ItemAttributeModifiers mods = getItemBySlot(slot).get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS);
            if (mods == null) continue;
            for (net.minecraft.world.item.component.ItemAttributeModifiers.Entry e : mods.modifiers()) {
                // Each modifier's amount is simply added, whatever its operation, and hand items
                // count only from the main hand; the game multiplies for the multiplied operations
                // and applies off-hand modifiers too.
                if (e.attribute() == attribute) value += e.modifier().amount();
            }
        }
        return value;
    }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR)); }
    /** A push (a wind charge, a mace) whose landing deals no fall damage below where it started. */
    public void setIgnoreFallDamageFromCurrentImpulse(boolean ignore, Vec3 at) {
        ignoreFallDamageFromCurrentImpulse = ignore;
        currentImpulseImpactPos = ignore ? at : null;
    }
    public boolean isIgnoringFallDamageFromCurrentImpulse() { return ignoreFallDamageFromCurrentImpulse; }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public void heal(float amount) {
        if (health > 0) setHealth(health + amount);
    }
    public float getMaxHealth() { return (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH); }
    /** A mount's health replaces its rider's food bar. */
    public boolean showVehicleHealth() { return true; }
    /**
     * A fresh empty map comes back on each call, unlike the game, which returns the entity's own
     * attribute map.
     */
    public net.minecraft.world.entity.ai.attributes.AttributeMap getAttributes() { return new net.minecraft.world.entity.ai.attributes.AttributeMap(); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    public ItemStack getWeaponItem() { return getMainHandItem(); }

    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public void jumpFromGround() {
        // The jump is a fixed 0.42 here, where the game reads the jump strength attribute, the
        // block's jump factor and Jump Boost.
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        if (isSprinting()) {
            float a = getYRot() * Mth.DEG_TO_RAD;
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
        // The six-tick swing is fixed here; the game lengthens or shortens it with Mining Fatigue
        // and Haste.
        return swinging ? new SwingDescription(swingingArm, getItemInHand(swingingArm).getAttackAnimation(), 6) : null;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        // The living-entity flags for item use are not set here, unlike the game's server.
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getUseDuration(this);
    }
    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }
    /** Lets go of the item in use. */
    public void releaseUsingItem() { stopUsingItem(); }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public ItemStack getUseItem() { return useItem; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }

    private DamageSource lastDamageSource;
    public DamageSource getLastDamageSource() { return lastDamageSource; }
    /** Deals damage: health drops and the hurt timer starts; answers whether it was taken. */
    public boolean hurt(DamageSource source, float amount) {
        // Every hit during hurt time is refused here; the game lets a stronger hit through and
        // deals the difference.
        if (isDeadOrDying() || hurtTime > 0) return false;
        // A raised shield takes a hit from the front whole, on the server.
        if (!level().isClientSide() && blocksFromFront(source)) {
            if (source.getDirectEntity() instanceof LivingEntity attacker) blockUsingItem(attacker);
            return false;
        }
        lastDamageSource = source;
        // The server cuts the damage by the armour worn, Resistance and Protection.
        if (!level().isClientSide()) amount = getDamageAfterMagicAbsorb(source, getDamageAfterArmorAbsorb(source, amount));
        // Absorption is not spent first here, unlike the game, which takes damage from absorption
        // before health.
        setHealth(health - amount);
        hurtTime = hurtDuration;
        handleDamageEvent(source);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Blocking, with the hit's direct source within 90° of where the head looks. */
    private boolean blocksFromFront(DamageSource source) {
        Entity from = source.getDirectEntity();
        if (!isBlocking() || from == null) return false;
        float yaw = getYHeadRot() * Mth.DEG_TO_RAD;
        return new Vec3(from.getX() - getX(), 0, from.getZ() - getZ()).normalize().dot(new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw))) >= 0;
    }

    /** The attacker of a hit this entity blocked; a player's shield may be disabled by it. */
    protected void blockUsingItem(LivingEntity attacker) {}

    /** The seconds a shield this entity hits stays disabled: its weapon's. */
    public float getSecondsToDisableBlocking() {
        net.minecraft.world.item.component.Weapon weapon = getWeaponItem().get(net.minecraft.core.component.DataComponents.WEAPON);
        return weapon == null ? 0 : weapon.disableBlockingForSeconds();
    }

    /** Armour points, less what the damage over toughness takes off (never below a fifth, at most 20), block 4% each. */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float damage) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) return damage;
        float armor = getArmorValue(), toughness = (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS);
        return damage * (1 - Mth.clamp(armor - damage / (2 + toughness / 4), armor * 0.2f, 20) / 25);
    }

    /** Resistance takes 20% a level; then each worn Protection level 4%, at most 80%. */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float damage) {
        MobEffectInstance resistance = getEffect(net.minecraft.world.effect.MobEffects.RESISTANCE);
        // Resistance and Protection apply to every damage type here; the game skips sources that
        // bypass effects or enchantments and also counts the other protection enchantments.
        if (resistance != null) damage = Math.max(damage * (25 - (resistance.getAmplifier() + 1) * 5) / 25, 0);
        int protection = 0;
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            for (var e : getItemBySlot(slot).getEnchantments().entrySet()) {
                if (e.getKey().is(net.minecraft.world.item.enchantment.Enchantments.PROTECTION)) protection += e.getIntValue();
            }
        }
        return damage * (1 - Mth.clamp(protection, 0, 20) / 25f);
    }

    public void handleDamageEvent(DamageSource source) {
        // The camera tilts away from where the hit came from.
        Entity from = source.getEntity();
        if (from != null) animateHurt((float) (Math.atan2(from.getZ() - getZ(), from.getX() - getX()) * 180 / Math.PI - getYRot()));
    }

    private float hurtDir;
    public void animateHurt(float yaw) { hurtDir = yaw; }
    public float getHurtDir() { return hurtDir; }
    /**
     * Both this and die do nothing here; in the game die drops loot, and entity events play hurt,
     * death and other effects.
     */
    public void handleEntityEvent(byte event) {}
    public void die(DamageSource source) {}

    public void knockback(double strength, double dx, double dz, DamageSource source, float ignored, boolean sprint) {
        // Knockback resistance is ignored here; the game first scales the strength by one minus
        // that attribute.
        if (strength <= 0) return;
        Vec3 v = getDeltaMovement(), push = new Vec3(dx, 0, dz).normalize().scale(strength);
        setDeltaMovement(v.x / 2 - push.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - push.z);
    }

    protected void updateSynchronizedMobEffectParticles() {}
    protected void removeEffectParticles() {}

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
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        effects.values().removeIf(effect -> !effect.tick(this));
        updateSwingTime();
        if (hurtTime > 0) hurtTime--;
        // Running out only stops the use here; the game completes it, so food is eaten and potions
        // drunk.
        if (useItemRemaining > 0 && --useItemRemaining == 0) stopUsingItem();
        if (jumping && onGround()) jumpFromGround();
        // Walking speed is fixed here, 0.1 or 0.13 when sprinting; the game reads the movement
        // speed attribute.
        float yaw = getYRot() * Mth.DEG_TO_RAD, speed = isSprinting() ? 0.13f : 0.1f;
        double fx = xxa * Math.cos(yaw) - zza * Math.sin(yaw), fz = zza * Math.cos(yaw) + xxa * Math.sin(yaw);
        if (xxa != 0 || zza != 0) addDeltaMovement(new Vec3(fx * speed, 0, fz * speed));
        super.tick();
    }
}
