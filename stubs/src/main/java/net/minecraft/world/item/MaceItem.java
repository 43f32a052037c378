// Stand-in for the game's MaceItem: the mace, whose hit after a fall is a smash.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MaceItem extends Item {
    public MaceItem(String id, DataComponentMap components) {
        super(id, 1, 0, components);
    }

    /** A smash needs a fall of more than 1.5 blocks. */
    public static boolean canSmashAttack(LivingEntity attacker) {
        return attacker.fallDistance > 1.5;
    }

    /** Extra damage for the fall: 4 a block for the first 3, 2 for the next 5, then 1. */
    @Override
    public float getAttackDamageBonus(Entity target, float baseDamage, DamageSource source) {
        if (!(source.getDirectEntity() instanceof LivingEntity attacker) || !canSmashAttack(attacker)) {
            return 0f;
        }
        double fall = attacker.fallDistance;
        return (float) (4 * Math.min(fall, 3) + 2 * Math.max(0, Math.min(fall, 8) - 3) + Math.max(0, fall - 8));
    }
}
