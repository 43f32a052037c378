// Stand-in for the game's Weapon component: the wear each attack puts on the item.
package net.minecraft.world.item.component;

public record Weapon(int itemDamagePerAttack, float disableBlockingForSeconds) {}
