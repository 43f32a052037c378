// Stand-in for the game's KineticWeapon component: a charged weapon's wind-up and its damage window.
package net.minecraft.world.item.component;

import java.util.Optional;

public record KineticWeapon(int delayTicks, Optional<Condition> damageConditions) {
    /** How long a charge can deal damage. */
    public record Condition(int maxDurationTicks) {}

    /** Ticks from the start of use to the end of the damage window. */
    public int computeDamageUseDuration() {
        return delayTicks + damageConditions.map(Condition::maxDurationTicks).orElse(0);
    }
}
