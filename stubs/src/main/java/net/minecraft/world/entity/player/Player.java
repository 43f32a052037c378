// Stand-in for the game's Player: a profile, an inventory, attack strength and attacks.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = createItemCooldowns();
    protected int attackStrengthTicker;

    protected Player(Level level, GameProfile profile) {
        super(level);
        this.profile = profile;
        this.uuid = profile.id();
    }

    private final Abilities abilities = new Abilities();
    private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();
    public Abilities getAbilities() { return abilities; }
    public net.minecraft.world.food.FoodData getFoodData() { return foodData; }
    public void causeFoodExhaustion(float exhaustion) { getFoodData().addExhaustion(exhaustion); }
    public boolean isMobilityRestricted() { return false; }
    /** Whether the item can't attack yet: a kinetic weapon still inside its delay. */
    public boolean cannotAttackWithItem(ItemStack stack, int ticksAhead) {
        net.minecraft.world.item.component.KineticWeapon kinetic = stack.get(DataComponents.KINETIC_WEAPON);
        return kinetic != null && isUsingItem() && getTicksUsingItem() + ticksAhead < kinetic.delayTicks();
    }
    /** After an attack: the charge is spent. */
    public void onAttack() { resetAttackStrengthTicker(); }
    /** A stab of a piercing or charged weapon: damage and knockback as asked; true when it hurt. */
    public boolean stabAttack(EquipmentSlot slot, Entity target, float damage, boolean dealsDamage, boolean dealsKnockback, boolean dismounts) {
        if (!(target instanceof LivingEntity living)) return false;
        boolean hurt = dealsDamage && living.hurt(new DamageSource(this, this), damage);
        if (dealsKnockback) {
            float yaw = getYRot() * Mth.DEG_TO_RAD;
            living.knockback(0.4, Math.sin(yaw), -Math.cos(yaw), null, 0, false);
        }
        return hurt;
    }
    public GameProfile getGameProfile() { return profile; }
    @Override public Component getName() { return Component.literal(profile.name()); }
    public Inventory getInventory() { return inventory; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    protected ItemCooldowns createItemCooldowns() { return new ItemCooldowns(); }

    /** An attacker whose weapon disables blocking puts the raised shield on cooldown. */
    @Override
    protected void blockUsingItem(LivingEntity attacker) {
        net.minecraft.world.item.component.BlocksAttacks blocks = getUseItem().get(DataComponents.BLOCKS_ATTACKS);
        float seconds = attacker.getSecondsToDisableBlocking();
        if (seconds > 0 && blocks != null) blocks.disable((net.minecraft.server.level.ServerLevel) level(), this, seconds, getUseItem());
    }
    public boolean isCreative() { return false; }
    public double entityInteractionRange() { return 3.0; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else super.setItemSlot(slot, stack);
    }


    /** The reach with the item: its attack range, else the plain interaction range. */
    public float getAttackRangeWith(ItemStack stack) {
        AttackRange range = stack.get(DataComponents.ATTACK_RANGE);
        return range != null ? range.effectiveMaxRange(this) : (float) entityInteractionRange();
    }

    public float getCurrentItemAttackStrengthDelay() {
        return (float) (20.0 / getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED));
    }
    public float getAttackStrengthScale(float partialTick) {
        return Mth.clamp((attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay(), 0.0f, 1.0f);
    }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    /** Crouching while the sneak key is down. */
    protected void updatePlayerPose() {
        setPose(isShiftKeyDown() ? net.minecraft.world.entity.Pose.CROUCHING : net.minecraft.world.entity.Pose.STANDING);
    }

    /** 1.8 blocks tall, 1.5 crouching. */
    @Override public float getBbHeight() {
        return getPose() == net.minecraft.world.entity.Pose.CROUCHING ? super.getBbHeight() * 1.5f / 1.8f : super.getBbHeight();
    }

    /** Hits the target: damage scaled by attack strength, a crit when falling, knockback when sprinting. */
    public void attack(Entity target) {
        float strength = getAttackStrengthScale(0.5f);
        resetAttackStrengthTicker();
        if (!(target instanceof LivingEntity living)) return;
        float damage = (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) * (0.2f + strength * strength * 0.8f);
        boolean crit = strength > 0.9f && fallDistance > 0 && !onGround() && !isSprinting();
        if (crit) damage *= 1.5f;
        // Sharpness adds 0.5 a level and 0.5, as far as the attack is charged.
        for (var e : getWeaponItem().getEnchantments().entrySet()) {
            if (e.getKey().is(net.minecraft.world.item.enchantment.Enchantments.SHARPNESS)) damage += (0.5f * e.getIntValue() + 0.5f) * strength;
        }
        boolean sprintHit = strength > 0.9f && isSprinting();
        // A mace hit after a fall is a smash, a damage type of its own.
        boolean smash = getWeaponItem().getItem() instanceof net.minecraft.world.item.MaceItem && net.minecraft.world.item.MaceItem.canSmashAttack(this);
        DamageSource source = new DamageSource(smash ? net.minecraft.world.damagesource.DamageTypes.MACE_SMASH
                : net.minecraft.world.damagesource.DamageTypes.GENERIC, this, this);
        damage += getWeaponItem().getItem().getAttackDamageBonus(target, damage, source);
        if (living.hurt(source, damage)) {
            float yaw = getYRot() * Mth.DEG_TO_RAD;
            // The hit's own push; a sprint hit pushes again on top, which halves the first.
            living.knockback(0.4, Math.sin(yaw), -Math.cos(yaw), source, 0, false);
            if (sprintHit) {
                living.knockback(0.5, Math.sin(yaw), -Math.cos(yaw), source, 0, true);
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1, 0.6));
                setSprinting(false);
            }
        }
    }

    public void displayClientMessage(Component message, boolean overlay) {}

    @Override
    public void tick() {
        attackStrengthTicker++;
        cooldowns.tick();
        getFoodData().tick(this);
        updatePlayerPose();
        super.tick();
    }

    public Vec3 getKnownMovement() { return getDeltaMovement(); }
}
