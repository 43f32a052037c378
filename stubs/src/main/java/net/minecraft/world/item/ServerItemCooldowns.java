// Stand-in for the game's ServerItemCooldowns: a server player's cooldowns.
package net.minecraft.world.item;

public class ServerItemCooldowns extends ItemCooldowns {
}
