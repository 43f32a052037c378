// Stand-in for the game's ProjectileUtil: the entities along an entity's look line.
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Either;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /**
     * Every entity the look line meets within range, past the held weapon's least reach (a spear's
     * dead zone); the flat level has no block in the way.
     */
    public static Either<BlockHitResult, Collection<EntityHitResult>> getHitEntitiesAlong(Entity from, float range,
            Predicate<Entity> filter, ClipContext.Block block) {
        Vec3 eye = from.getEyePosition(), end = eye.add(from.getLookAngle().scale(range));
        AttackRange reach = from instanceof Player p ? p.getMainHandItem().get(DataComponents.ATTACK_RANGE) : null;
        double least = reach == null ? 0 : reach.effectiveMinRange((Player) from);
        List<EntityHitResult> hits = new ArrayList<>();
        for (Entity e : from.level().entities()) {
            if (!filter.test(e)) continue;
            e.getBoundingBox().clip(eye, end).filter(at -> at.distanceTo(eye) >= least)
                    .ifPresent(at -> hits.add(new EntityHitResult(e, at)));
        }
        return Either.right(hits);
    }
}
