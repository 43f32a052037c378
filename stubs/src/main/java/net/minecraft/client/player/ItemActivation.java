// Stand-in for the game's item activation state of a new local player.
package net.minecraft.client.player;

public class ItemActivation {}
