// Stand-in for the game's Player: a profile, an inventory, attack strength and attacks.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    protected int attackStrengthTicker;

    protected Player(Level level, GameProfile profile) {
        super(level);
        this.profile = profile;
        this.uuid = profile.id();
    }

    public GameProfile getGameProfile() { return profile; }
    @Override public Component getName() { return Component.literal(profile.name()); }
    public Inventory getInventory() { return inventory; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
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

    public float getCurrentItemAttackStrengthDelay() { return 20.0f / 4.0f; }
    public float getAttackStrengthScale(float partialTick) {
        return Mth.clamp((attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay(), 0.0f, 1.0f);
    }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    protected void updatePlayerPose() {}

    /** Hits the target: damage scaled by attack strength, a crit when falling, knockback when sprinting. */
    public void attack(Entity target) {
        float strength = getAttackStrengthScale(0.5f);
        resetAttackStrengthTicker();
        if (!(target instanceof LivingEntity living)) return;
        float damage = 1.0f * (0.2f + strength * strength * 0.8f);
        boolean crit = strength > 0.9f && fallDistance > 0 && !onGround() && !isSprinting();
        if (crit) damage *= 1.5f;
        boolean sprintHit = strength > 0.9f && isSprinting();
        if (living.hurt(new DamageSource(this, this), damage)) {
            float yaw = getYRot() * Mth.DEG_TO_RAD;
            living.knockback(0.4 + (sprintHit ? 0.5 : 0), Math.sin(yaw), -Math.cos(yaw), null, 0, sprintHit);
            if (sprintHit) {
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1, 0.6));
                setSprinting(false);
            }
        }
    }

    public void displayClientMessage(Component message, boolean overlay) {}

    @Override
    public void tick() {
        attackStrengthTicker++;
        updatePlayerPose();
        super.tick();
    }

    public Vec3 getKnownMovement() { return getDeltaMovement(); }
}
