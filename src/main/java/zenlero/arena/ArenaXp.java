package zenlero.arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenlero.Config;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;

/** Arena gear wear and mending repair: items wear on hits and blocks and
 * break at full damage; experience orbs, from thrown bottles or from kills,
 * are simulated client-side and repair mending gear on pickup.
 */
public final class ArenaXp {

    public static final int BOTTLES = 64;
    static final EquipmentSlot[] WORN = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
    /**
     * Client-side orb state. The velocity is kept here because the entity's own movement is zeroed
     * every tick.
     */
    private static final class Orb {
        final ExperienceOrb entity;
        final int value;
        final LivingEntity owner; // null: any player may pick it up
        Vec3 vel;
        int age;

        Orb(ExperienceOrb entity, int value, LivingEntity owner, Vec3 vel) {
            this.entity = entity;
            this.value = value;
            this.owner = owner;
            this.vel = vel;
        }
    }
    private static final List<Orb> ORBS = new ArrayList<>();
    /**
     * Pickup cooldown in ticks per player, counted down by tick().
     */
    private static final Map<LivingEntity, Integer> DELAY = new HashMap<>();
    private static final Map<LivingEntity, Integer> USED = new HashMap<>(); // bottles thrown, per entity
    private static int serial;

    public static boolean on() {
        // unbreakable mode turns wear and XP off entirely
        return !Config.INSTANCE.unbreakable && !Arena.sparring();
    }

    /** Bottles mode: repair XP comes from thrown bottles. */
    public static boolean bottles() {
        // Any repairXp value other than "kills", null included, selects bottles mode, so bottles
        // and kills never both hold.
        return on() && !"kills".equals(Config.INSTANCE.repairXp);
    }

    /** Kills mode: repair XP drops as orbs on kills. */
    public static boolean kills() {
        return on() && "kills".equals(Config.INSTANCE.repairXp);
    }

    /** Wears every armor slot of the victim 1 point per 4 damage (at least 1)
     * when damage is above 0; a living attacker wears its weapon by the
     * weapon's per-attack item damage. Shields wear on blocks instead
     * ({@link #onBlock}).
     */
    static void onHit(LivingEntity victim, Entity attacker, float damage) {
        if (!on()) return;
        if (damage > 0) {
            // A hit of 10 gives 2 points, and anything above 0 gives at least 1; 3 damage gives 1
            // because max(1, 0.75) is 1.
            int points = (int) Math.max(1, damage / 4f);
            for (EquipmentSlot slot : Kit.SLOTS) wear(victim, slot, points);
        }
        if (attacker instanceof LivingEntity weaponUser) {
            Weapon weapon = weaponUser.getMainHandItem().get(DataComponents.WEAPON);
            // The weapon wears even when the hit dealt no damage.
            if (weapon != null && weapon.itemDamagePerAttack() > 0) wear(weaponUser, EquipmentSlot.MAINHAND, weapon.itemDamagePerAttack());
        }
    }

    /**
     * Shields wear on blocks of at least 3 damage: {@code 1 + floor(amount)}
     * durability, taken from the hand in use.
     */
    static void onBlock(LivingEntity player, float blocked) {
        if (!on() || blocked < 3) return;
        InteractionHand hand = player.getUsedItemHand();
        // Blocking 3.0 wears 4 points; blocking 5.7 wears 6.
        wear(player, hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND, 1 + (int) Math.floor(blocked));
    }

    /** Break at full damage: the item vanishes and the active drill is told through onBreak. */
    private static void wear(LivingEntity victim, EquipmentSlot slot, int points) {
        ItemStack piece = victim.getItemBySlot(slot);
        if (piece.isEmpty() || !piece.isDamageableItem() || points <= 0) return;
        int damage = piece.getDamageValue() + points;
        // Reaching the maximum breaks the item. With a maximum of 100, a value of 98 plus 2 breaks
        // it, while 97 plus 2 leaves it at 99.
        if (damage < piece.getMaxDamage()) {
            piece.setDamageValue(damage);
            return;
        }
        // item-break sound and particles
        ClientLevel level = (ClientLevel) victim.level();
        level.playLocalSound(victim.getX(), victim.getY(), victim.getZ(), SoundEvents.ITEM_BREAK.value(), victim.getSoundSource(), 0.8F, 0.8F + level.getRandom().nextFloat() * 0.4F, false);
        for (int i = 0; i < 5; i++) level.addParticle(new ItemParticleOption(ParticleTypes.ITEM, piece.getItem()),
                victim.getX(), victim.getY() + 1, victim.getZ(),
                (level.getRandom().nextFloat() - 0.5) * 0.2, 0.1, (level.getRandom().nextFloat() - 0.5) * 0.2);
        // The slot is emptied before onBreak, so the drill sees bare gear but still receives the
        // broken stack.
        victim.setItemSlot(slot, ItemStack.EMPTY);
        Drill drill = Arena.drill();
        if (drill != null) drill.onBreak(victim, piece); // the slot is already bare
    }

    /** Repair budget: worn, damaged, mending-bearing pieces, 2 durability per point. */
    static int needed(LivingEntity victim) {
        Holder<Enchantment> mending = mending(victim);
        int points = 0;
        for (EquipmentSlot slot : WORN) {
            ItemStack piece = victim.getItemBySlot(slot);
            // Rounds up: 5 damage needs 3 points, since each point heals 2.
            if (piece.isDamaged() && EnchantmentHelper.getItemEnchantmentLevel(mending, piece) > 0) points += (piece.getDamageValue() + 1) / 2;
        }
        return points;
    }

    private static Holder<Enchantment> mending(LivingEntity reference) {
        return reference.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.MENDING);
    }

    /** Each point heals a random damaged mending item 2 durability. */
    static void repair(LivingEntity target, int points) {
        Holder<Enchantment> mending = mending(target);
        while (points > 0) {
            List<ItemStack> pieces = new ArrayList<>();
            for (EquipmentSlot slot : WORN) {
                ItemStack piece = target.getItemBySlot(slot);
                if (piece.isDamaged() && EnchantmentHelper.getItemEnchantmentLevel(mending, piece) > 0) pieces.add(piece);
            }
            if (pieces.isEmpty()) return;
            ItemStack piece = pieces.get(target.getRandom().nextInt(pieces.size()));
            // With 3 points on a piece at damage 5, fix is 5 and 3 points are spent. Each pass
            // spends at least one point because a damaged piece has damage of at least 1, so the
            // loop ends. The piece is drawn again each pass, so points spread over random pieces.
            int fix = Math.min(points * 2, piece.getDamageValue());
            piece.setDamageValue(piece.getDamageValue() - fix);
            points -= (fix + 1) / 2;
        }
    }

    /** A thrown bottle breaking: 3..11 points of orbs anyone can pick up. */
    static void bottleBroke(ClientLevel level, Vec3 at) {
        // 3 plus two draws of 0..4 gives 3..11, most often around 7.
        int points = 3 + level.getRandom().nextInt(5) + level.getRandom().nextInt(5);
        drop(level, at, points, null);
    }

    /** A kill: the bottles-mode refund, then any kills-mode drop. */
    static void onKill(LivingEntity bot, Vec3 at) {
        // Both calls are gated by mutually exclusive modes, so at most one of them does anything.
        refundBottles(bot);
        killOrbs(bot, at);
    }

    /**
     * Bottles mode: gives a living player back the bottles it threw.
     * Returns the bottles returned (0 outside bottles mode or for non-players).
     */
    static int refundBottles(LivingEntity player) {
        // A dead player gets nothing back and keeps its count until forget or clear.
        if (!bottles() || !(player instanceof Player) || !player.isAlive()) return 0;
        int banked = USED.getOrDefault(player, 0);
        if (banked > 0) {
            ((Player) player).getInventory().add(new ItemStack(Items.EXPERIENCE_BOTTLE, banked));
            USED.remove(player);
        }
        return banked;
    }

    /**
     * Kills mode: drops orbs sized by the entity's repair budget, owned by
     * that entity. Returns the budget dropped (0 outside kills mode or for a
     * missing or dead entity).
     */
    static int killOrbs(LivingEntity bot, Vec3 at) {
        if (!kills() || bot == null || !bot.isAlive()) return 0;
        int needed = needed(bot);
        if (needed > 0) drop((ClientLevel) bot.level(), at, needed, bot);
        return needed;
    }

    /** How many bottles of enchanting the player holds right now. */
    static int bottlesLeft(Player thrower) {
        int count = 0;
        // Only slots 0..35 are counted, so off-hand and armor slots are left out.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack stack = thrower.getInventory().getItem(i);
            if (stack.is(Items.EXPERIENCE_BOTTLE)) count += stack.getCount();
        }
        return count;
    }

    static void threwBottle(LivingEntity thrower) {
        USED.merge(thrower, 1, Integer::sum);
    }

    static int used(LivingEntity player) {
        return USED.getOrDefault(player, 0);
    }

    static void forget(LivingEntity player) {
        USED.remove(player);
        DELAY.remove(player);
    }

    private static void drop(ClientLevel level, Vec3 at, int points, LivingEntity owner) {
        RandomSource random = level.getRandom();
        while (points > 0) {
            // Splits the points into standard orb sizes no larger than what remains. For example,
            // 11 becomes orbs of 7, 3 and 1.
            int value = ExperienceOrb.getExperienceValue(points);
            points -= value;
            Vec3 vel = new Vec3((random.nextDouble() * 0.2 - 0.1) * 2, random.nextDouble() * 0.2 * 2, (random.nextDouble() * 0.2 - 0.1) * 2);
            ExperienceOrb orb = new ExperienceOrb(level, at.x, at.y + 0.5, at.z, value);
            // fake ids from a high range, apart from real entity ids
            orb.setId(Integer.MAX_VALUE - 40000 - (serial++ % 10000));
            // Gravity and entity motion are switched off because tick() moves the orb itself.
            orb.setNoGravity(true);
            orb.setDeltaMovement(Vec3.ZERO);
            level.addEntity(orb);
            ORBS.add(new Orb(orb, value, owner, vel));
        }
    }

    static void tick() {
        // Cooldowns count down even when there are no orbs.
        DELAY.replaceAll((player, ticks) -> Math.max(0, ticks - 1));
        if (ORBS.isEmpty()) return;
        List<Player> ready = new ArrayList<>();
        Player self = Arena.player();
        // Without an arena player the orbs neither move nor get picked up.
        if (self == null) return;
        for (Entity e : ((ClientLevel) self.level()).entitiesForRendering()) {
            if (e instanceof Player candidate && candidate.isAlive() && !candidate.isInvisible()) ready.add(candidate);
        }
        var iterator = ORBS.iterator();
        while (iterator.hasNext()) {
            Orb orb = iterator.next();
            ExperienceOrb entity = orb.entity;
            // pull toward the nearest eligible player within 8 blocks; owned orbs only toward their owner
            Player target = null;
            // 64 is the squared distance, 8 blocks.
            double nearest = 64;
            for (Player candidate : ready) {
                if (orb.owner != null && candidate != orb.owner) continue;
                double distance = candidate.distanceToSqr(entity);
                if (distance < nearest) {
                    nearest = distance;
                    target = candidate;
                }
            }
            Vec3 vel = orb.vel.add(0, -0.03, 0);
            if (target != null) {
                Vec3 toward = new Vec3(target.getX() - entity.getX(), target.getY() + target.getEyeHeight() / 2 - entity.getY(), target.getZ() - entity.getZ());
                // The pull shrinks with distance: at 4 blocks falloff is 0.5, giving 0.025 per
                // tick, and it reaches 0 at 8 blocks.
                double falloff = 1 - Math.sqrt(toward.lengthSqr()) / 8;
                // Skips the pull when the orb sits on the target, where normalizing a near-zero
                // vector would not give a direction.
                if (toward.lengthSqr() > 1e-6) vel = vel.add(toward.normalize().scale(falloff * falloff * 0.1));
            }
            entity.move(MoverType.SELF, vel);
            vel = vel.scale(0.98);
            // Ground contact cancels vertical speed and adds friction on top of the 0.98 drag.
            if (entity.onGround()) vel = new Vec3(vel.x * 0.6, 0, vel.z * 0.6);
            orb.vel = vel;
            entity.setDeltaMovement(Vec3.ZERO); // movement is driven here, not by the entity
            for (Player candidate : ready) {
                if (orb.owner != null && candidate != orb.owner) continue;
                if (DELAY.getOrDefault(candidate, 0) > 0) continue;
                if (candidate.getBoundingBox().inflate(1, 0.5, 1).intersects(entity.getBoundingBox())) {
                    // Because the countdown runs at the start of the next tick, a delay of 2 lets
                    // each player pick up at most one orb every two ticks.
                    DELAY.put(candidate, 2);
                    repair(candidate, orb.value);
                    candidate.level().playLocalSound(candidate.getX(), candidate.getY(), candidate.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.1f, (candidate.getRandom().nextFloat() - candidate.getRandom().nextFloat()) * 0.35f + 0.9f, false);
                    remove(entity);
                    iterator.remove();
                    // The orb is gone, so no other player is checked for it.
                    break;
                }
            }
        }
    }

    private static void remove(ExperienceOrb entity) {
        entity.discard();
        // Also removes the orb from the client level so it stops rendering.
        if (entity.level() instanceof ClientLevel level) level.removeEntity(entity.getId(), Entity.RemovalReason.DISCARDED);
    }

    static void clear() {
        for (Orb orb : ORBS) remove(orb.entity);
        ORBS.clear();
        DELAY.clear();
        USED.clear();
    }

    /**
     * The gear report: the worst of the four armor pieces, the weapon's
     * condition and, in bottles mode, the bottles left. Null when wear is off
     * or there is no entity.
     */
    static String wearLine(LivingEntity reference) {
        if (!on() || reference == null) return null;
        String worst = null;
        // 2 is above any possible condition, so the first damageable armor piece always sets the
        // starting worst.
        float lowest = 2;
        for (int i = 0; i < 4; i++) {
            ItemStack piece = reference.getItemBySlot(Kit.SLOTS[i]);
            if (!piece.isDamageableItem()) continue;
            // Condition 1 means undamaged; a piece at half its maximum damage reads 0.5.
            float condition = 1 - piece.getDamageValue() / (float) piece.getMaxDamage();
            if (condition < lowest) {
                lowest = condition;
                worst = Kit.PIECES.get(i);
            }
        }
        ItemStack weapon = reference.getMainHandItem();
        String weaponPart = weapon.isDamageableItem()
                ? " \u00b7 weapon " + Math.round(100 * (1 - weapon.getDamageValue() / (float) weapon.getMaxDamage())) + "%" : "";
        String bottlePart = bottles() && reference instanceof Player playerStanding
                ? " \u00b7 " + bottlesLeft(playerStanding) + " bottles" : "";
        // Reads "no armor" when none of the four armor pieces can take damage, even if some are
        // worn.
        return worst == null ? "Gear: no armor" + weaponPart + bottlePart
                : "Gear: " + worst + " " + Math.round(lowest * 100) + "%" + weaponPart + bottlePart;
    }
}
