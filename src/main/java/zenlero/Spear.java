package zenlero;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import zenlero.arena.Drill;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.PiercingWeapon;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

// Spear helpers: the entities hit along the look line and the charged attack's gates.
public final class Spear {
    private Spear() {
    }

    public static boolean isSpear(ItemStack stack) {
        // Both components are required. line() only checks piercing, and chargeRow only checks
        // kinetic.
        return stack.has(DataComponents.PIERCING_WEAPON) && stack.has(DataComponents.KINETIC_WEAPON);
    }

    // Entities the held spear hits along the look line within the player's attack range.
    // Empty when the stack carries no PiercingWeapon.
    public static java.util.Collection<EntityHitResult> line(Player player) {
        ItemStack held = player.getMainHandItem();
        if (!held.has(DataComponents.PIERCING_WEAPON)) {
            return java.util.List.of();
        }
        // Either result: the left case becomes an empty list, the right case is the collection of
        // hits.
        return ProjectileUtil.getHitEntitiesAlong(player, player.getAttackRangeWith(held),
                candidate -> PiercingWeapon.canHitEntity(player, candidate), ClipContext.Block.COLLIDER).map(hit -> java.util.List.of(), many -> many);
    }

    /**
     * Null when hits is empty. On equal distance the earlier hit wins.
     */
    public static EntityHitResult nearest(Player player, java.util.Collection<EntityHitResult> hits) {
        Vec3 eye = player.getEyePosition();
        EntityHitResult best = null;
        for (EntityHitResult hit : hits) {
            if (best == null || hit.getLocation().distanceToSqr(eye) < best.getLocation().distanceToSqr(eye)) {
                best = hit;
            }
        }
        return best;
    }

    // Player motion along the view line.
    public static double speed(Player player) {
        // The look vector is a unit vector, so this is the motion component along the view line,
        // in the units KineticWeapon.getMotion returns.
        return player.getLookAngle().dot(KineticWeapon.getMotion(player));
    }

    // Player speed minus the target's motion along the view line, floored at 0.
    public static double closing(Player player, Entity target) {
        // Player along-look speed 0.8 with a target at 0.3 along the same line gives 0.5. A target
        // moving toward the player adds to it.
        double approach = player.getLookAngle().dot(KineticWeapon.getMotion(target));
        return Math.max(0.0, speed(player) - approach);
    }

    // Knockback needs a knockback condition met by the looking speed, damage needs a damage
    // condition met by the closing speed.
    public static boolean kbGate(KineticWeapon weapon, double lookingSpeed) {
        // False when the weapon has no such condition.
        return weapon.knockbackConditions().map(condition -> lookingSpeed >= condition.minSpeed()).orElse(false);
    }

    public static boolean dmgGate(KineticWeapon weapon, double closingSpeed) {
        return weapon.damageConditions().map(condition -> closingSpeed >= condition.minRelativeSpeed()).orElse(false);
    }

    // Length of the damage window in ticks, 0 without a damage condition.
    public static int windowTicks(KineticWeapon weapon) {
        return weapon.damageConditions().map(KineticWeapon.Condition::maxDurationTicks).orElse(0);
    }

    // The charge as a Drill row: the wind-up countdown, then which gates pass and the time left,
    // then the spent state. Null when the item in use has no KineticWeapon.
    public static Drill.Row chargeRow(Player player, Entity target, boolean bonusOnTimer) {
        KineticWeapon weapon = player.getUseItem().get(DataComponents.KINETIC_WEAPON);
        if (weapon == null) {
            return null;
        }
        // A negative value is still the wind-up. With a delay of 15 ticks and 5 used, it is -10,
        // shown as 0.5 s at 20 ticks per second.
        int elapsed = player.getTicksUsingItem() - weapon.delayTicks();
        int window = windowTicks(weapon);
        if (elapsed < 0) {
            // The progress value is -1 whenever bonusOnTimer is false.
            return new Drill.Row(String.format(Locale.ROOT, "Charge: wind-up %.1f s", -elapsed / 20.0),
                    bonusOnTimer ? 1.0f : -1.0f, 0xFFAAAAAA);
        }
        // elapsed equal to window still counts as inside the window.
        if (elapsed > window) {
            return new Drill.Row("Charge spent: let go", bonusOnTimer ? 0.0f : -1.0f, 0xFFAAAAAA);
        }
        double lookingSpeed = speed(player);
        // Without a target, closing speed falls back to the player's own speed.
        double closingSpeed = target != null ? closing(player, target) : lookingSpeed;
        // Knockback also ends at its own max duration. Damage is bounded only by the window
        // checked above.
        boolean kb = kbGate(weapon, lookingSpeed)
                && weapon.knockbackConditions().map(condition -> elapsed <= condition.maxDurationTicks()).orElse(false);
        boolean dmg = dmgGate(weapon, closingSpeed);
        float kbSpeed = weapon.knockbackConditions().map(KineticWeapon.Condition::minSpeed).orElse(0.0f);
        float dmgSpeed = weapon.damageConditions().map(KineticWeapon.Condition::minRelativeSpeed).orElse(0.0f);
        String verdict = kb && dmg ? "KB+dmg"
                : dmg ? String.format(Locale.ROOT, "dmg only (KB needs %.1f)", kbSpeed)
                : String.format(Locale.ROOT, "too slow (needs %.1f)", dmgSpeed);
        String text = String.format(Locale.ROOT, "Charge %.1f b/s", lookingSpeed)
                + (target != null ? String.format(Locale.ROOT, ", closing %.1f", closingSpeed) : "")
                + " · " + verdict
                + (bonusOnTimer ? String.format(Locale.ROOT, " · %.1f s", (window - elapsed) / 20.0) : "");
        // Window 40 with elapsed 10 gives 0.75 and "1.5 s". The window > 0 guard avoids 0/0 when
        // window and elapsed are both 0.
        return new Drill.Row(text, bonusOnTimer && window > 0 ? (float) (window - elapsed) / window : -1.0f,
                kb && dmg ? 0xFF55FF55 : dmg ? 0xFFFFFF55 : 0xFFFF5555);
    }
}
