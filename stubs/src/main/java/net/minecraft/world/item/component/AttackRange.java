// Stand-in for the game's attack range component: the reach band of a weapon and its hitbox margin.
package net.minecraft.world.item.component;

import net.minecraft.world.entity.player.Player;

public record AttackRange(float minRange, float maxRange, float minCreativeRange, float maxCreativeRange,
        float hitboxMargin, float mobFactor) {
    public float effectiveMinRange(Player player) {
        return player.isCreative() ? minCreativeRange : minRange;
    }

    public float effectiveMaxRange(Player player) {
        return player.isCreative() ? maxCreativeRange : maxRange;
    }
}
