// Stand-in for the game's Abilities: what a player may do.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
