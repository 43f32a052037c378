// Stand-in for the game's recipe book of the local player.
package net.minecraft.client;

public class ClientRecipeBook {}
