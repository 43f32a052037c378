package zenlero.arena;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import zenlero.ZenleRoClient;
import zenlero.Reach;
import zenlero.Spear;
import zenlero.compat.Mc;
import zenlero.replay.Recorder;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.PiercingWeapon;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Arena version of {@link Spear}: the hit line filtered to arena entities,
 * the jab, the lunge, the proximity check and the charge-stab ticking.
 */
public final class ArenaSpear {

    /** Horizontal lunge impulse per Lunge enchantment level. */
    static final double LUNGE_PER_LEVEL = 0.458;

    /** True while the charge-stab tick runs. */
    private static boolean chargeStab;

    private ArenaSpear() {}

    public static boolean chargeStab() {
        return chargeStab;
    }

    /**
     * Keeps the hits from Spear.line in their order, dropping any whose entity is not an arena
     * entity.
     */
    static Collection<EntityHitResult> line(Player player) {
        List<EntityHitResult> bots = new ArrayList<>();
        for (EntityHitResult hit : Spear.line(player)) {
            if (Arena.isArenaEntity(hit.getEntity())) bots.add(hit);
        }
        return bots;
    }

    /**
     * Returns false without lunging when the arena is frozen or replaying, or the main hand has no
     * piercing weapon. Otherwise the lunge follows even when nothing was hit.
     */
    static boolean jab(Player player, Collection<EntityHitResult> targets) {
        if (Arena.frozen() || Arena.replaying()) return false;
        // the jab needs a piercing weapon in the main hand
        PiercingWeapon piercing = player.getMainHandItem().get(DataComponents.PIERCING_WEAPON);
        if (piercing == null) return false;
        float damage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hit = false;
        for (EntityHitResult target : targets) {
            if (!Arena.isArenaEntity(target.getEntity())) continue;
            // The compound |= always evaluates its right side, so every arena target is stabbed,
            // not just those before the first hit.
            hit |= player.stabAttack(EquipmentSlot.MAINHAND, target.getEntity(), damage, true, piercing.dealsKnockback(), piercing.dismounts());
        }
        // hit sound only on a hit; the swing sound only for players other than the arena player
        if (hit) piercing.hitSound().ifPresent(sound -> sound(player, sound));
        if (player != Arena.player()) piercing.sound().ifPresent(sound -> sound(player, sound));
        lunge(player);
        return hit;
    }

    /**
     * The spear lunge: with the Lunge enchantment, pushes the player forward
     * horizontally, plays the lunge sound and notifies the fight client.
     * Nothing happens while riding, gliding, in water or with a food level
     * below 7.
     */
    static void lunge(Player player) {
        ItemStack spear = player.getMainHandItem();
        int level = Kit.enchantLevel(player, spear, Enchantments.LUNGE);
        if (level <= 0 || player.isPassenger() || player.isFallFlying() || player.isInWater() || player.getFoodData().getFoodLevel() < 7) return;
        // The vertical part is dropped before scaling, so the push stays horizontal. Level 2
        // scales the direction by 0.916 and level 3 by 1.374.
        player.addDeltaMovement(Mc.lungeDirection(player, new Vec3(0, 0, 1)).multiply(1, 0, 1).scale(LUNGE_PER_LEVEL * level));
        // Levels above 3 share the level 3 sound.
        sound(player, level >= 3 ? SoundEvents.LUNGE_3 : level == 2 ? SoundEvents.LUNGE_2 : SoundEvents.LUNGE_1);
        ZenleRoClient.FIGHT.onLunge(player);
    }

    /**
     * Runs the kinetic weapon's damage check for the item in use, with the
     * remaining use ticks, while {@link #chargeStab} is set.
     */
    static void tickCharge(Player player) {
        if (!player.isUsingItem() || Arena.frozen() || Arena.replaying()) return;
        ItemStack stack = player.getUseItem();
        KineticWeapon kinetics = stack.get(DataComponents.KINETIC_WEAPON);
        if (kinetics == null) return;
        // The flag is raised only around damageEntities, and finally lowers it even if that call
        // throws. chargeStab() therefore reads true only during this call.
        chargeStab = true;
        try {
            // Passes the remaining use ticks plus one, so 0 remaining ticks arrive as 1.
            kinetics.damageEntities(stack, player.getUseItemRemainingTicks() + 1, player, player.getUsedItemHand().asEquipmentSlot());
        } finally {
            chargeStab = false;
        }
    }

    /**
     * Whether the bot is too close for a jab: never when it is already in the
     * {@link #line} hits, nor when the look ray misses its hull inflated by
     * the reach margin; otherwise the reach decides.
     */
    static boolean tooClose(Player player, LivingEntity bot, Collection<EntityHitResult> structural) {
        // A bot already hit by the line is never too close, whatever its distance.
        for (EntityHitResult hit : structural) {
            if (hit.getEntity() == bot) return false;
        }
        Reach lance = Reach.of(player);
        Vec3 eye = player.getEyePosition();
        Vec3 reachEnd = eye.add(player.getLookAngle().scale(lance.outer()));
        AABB hull = bot.getBoundingBox().inflate(lance.margin());
        // An eye inside the inflated hull counts as aimed at the bot, whatever the clip returns.
        if (!hull.contains(eye) && hull.clip(eye, reachEnd).isEmpty()) return false;
        return lance.tooClose(eye, reachEnd, bot.getBoundingBox());
    }

    /**
     * The same sound at volume 1 and pitch 1 is played locally and written to the replay recorder.
     */
    static void sound(LivingEntity origin, Holder<SoundEvent> sound) {
        ((ClientLevel) origin.level()).playLocalSound(origin, sound.value(), origin.getSoundSource(), 1.0F, 1.0F);
        Recorder.sound(sound.value().location().toString(), origin.getSoundSource(), origin.getX(), origin.getY(), origin.getZ(), 1.0F, 1.0F);
    }
}
