// Stand-in for the game's PiercingWeapon component: a weapon that hits every entity along its line.
package net.minecraft.world.item.component;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;

public record PiercingWeapon(boolean dealsKnockback, boolean dismounts, Optional<Holder<SoundEvent>> sound,
        Optional<Holder<SoundEvent>> hitSound) {
    /** Whether the attacker's line may hit the entity: anything alive and pickable but itself. */
    public static boolean canHitEntity(Entity attacker, Entity target) {
        return target != attacker && target.isAlive() && target.isPickable();
    }
}
