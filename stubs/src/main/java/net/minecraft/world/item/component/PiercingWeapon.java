// Stand-in for the game's PiercingWeapon component: marks a weapon whose jab pierces along the look.
package net.minecraft.world.item.component;

public record PiercingWeapon() {}
