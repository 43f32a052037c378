// Stand-in for the game's UseEffects component: how using an item slows its user.
package net.minecraft.world.item.component;

public record UseEffects(boolean canSprint, float speedMultiplier) {
    public static final UseEffects DEFAULT = new UseEffects(false, 0.2f);
}
