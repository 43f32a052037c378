// Stand-in for the game's BlocksAttacks component: what a blocking item does.
package net.minecraft.world.item.component;

public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale) {
    /** The raise time before the item blocks. */
    public int blockDelayTicks() {
        return Math.round(blockDelaySeconds * 20);
    }
}
