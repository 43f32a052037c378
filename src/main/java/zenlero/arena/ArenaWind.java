package zenlero.arena;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenlero.compat.Mc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Wind charges thrown in the arena, and the bursts they and the mace's Wind Burst make. */
public final class ArenaWind {
    private ArenaWind() {}

    /** A charge in flight. */
    private static final class Charge {
        final LivingEntity thrower;
        Vec3 pos;
        final Vec3 step;
        int age;

        Charge(LivingEntity thrower, Vec3 pos, Vec3 step) {
            this.thrower = thrower;
            this.pos = pos;
            this.step = step;
        }
    }

    private static final List<Charge> FLYING = new ArrayList<>();

    /** A thrown charge flies 1.5 blocks a tick for at most 5 seconds. */
    static final double SPEED = 1.5;
    static final int LIFE = 100;
    /** Its burst: the radius and the push, as a player's charge has them. */
    static final float RADIUS = 1.2f;
    static final float PUSH = 1.22f;
    /** Half a second before the next throw. */
    static final int COOLDOWN = 10;

    /** Throws one charge from the hand along the look. False when the hand holds none or it is
     *  cooling down. */
    public static boolean throwFrom(LivingEntity thrower, InteractionHand hand) {
        ItemStack stack = thrower.getItemInHand(hand);
        if (!stack.is(Items.WIND_CHARGE)) return false;
        if (thrower instanceof Player player) {
            if (player.getCooldowns().isOnCooldown(stack)) return false;
            player.getCooldowns().addCooldown(stack, COOLDOWN);
        }
        FLYING.add(new Charge(thrower, thrower.getEyePosition(), thrower.getLookAngle().scale(SPEED)));
        Mc.swingArm(thrower);
        stack.shrink(1);
        return true;
    }

    /** Wind charges left anywhere in the inventory. */
    public static int chargesLeft(Player player) {
        int n = player.getOffhandItem().is(Items.WIND_CHARGE) ? player.getOffhandItem().getCount() : 0;
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(Items.WIND_CHARGE)) n += stack.getCount();
        }
        return n;
    }

    /**
     * Pushes every fighter within twice the radius away from the point, harder the closer it is.
     * With fall set, a pushed fighter takes no fall damage from the landing.
     */
    public static void burst(LivingEntity source, Vec3 at, float radius, float push, boolean fall) {
        for (LivingEntity fighter : ArenaPotions.fighters()) {
            if (fighter.isSpectator()) continue;
            double reach = Math.sqrt(fighter.distanceToSqr(at.x, at.y, at.z)) / (radius * 2);
            if (reach > 1) continue;
            Vec3 dir = fighter.getEyePosition().subtract(at);
            // A point inside the fighter pushes straight up.
            dir = dir.lengthSqr() < 1e-6 ? new Vec3(0, 1, 0) : dir.normalize();
            fighter.push(dir.x * (1 - reach) * push, dir.y * (1 - reach) * push, dir.z * (1 - reach) * push);
            if (fall) fighter.setIgnoreFallDamageFromCurrentImpulse(true, fighter.position());
        }
    }

    /** Moves every charge; one that meets a fighter or a block bursts there. */
    static void tick() {
        for (Iterator<Charge> it = FLYING.iterator(); it.hasNext(); ) {
            Charge charge = it.next();
            Vec3 next = charge.pos.add(charge.step);
            Vec3 hit = null;
            for (LivingEntity fighter : ArenaPotions.fighters()) {
                // The thrower's own charge leaves its hand without hitting it.
                if (fighter == charge.thrower && charge.age < 2) continue;
                AABB box = fighter.getBoundingBox().inflate(0.3);
                Vec3 at = box.contains(charge.pos) ? charge.pos : box.clip(charge.pos, next).orElse(null);
                if (at != null && (hit == null || charge.pos.distanceToSqr(at) < charge.pos.distanceToSqr(hit))) hit = at;
            }
            if (hit == null && !charge.thrower.level().getBlockState(BlockPos.containing(next.x, next.y, next.z)).isAir()) hit = charge.pos;
            if (hit == null && next.y <= charge.thrower.level().floorAt(next.x, next.z, charge.pos.y)) hit = next;
            charge.pos = next;
            if (hit != null) {
                burst(charge.thrower, hit, RADIUS, PUSH, true);
                it.remove();
            } else if (++charge.age >= LIFE) {
                it.remove();
            }
        }
    }

    static void clear() {
        FLYING.clear();
    }
}
