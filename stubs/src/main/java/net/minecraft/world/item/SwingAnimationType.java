// Stand-in for the game's swing animation kinds.
package net.minecraft.world.item;

public enum SwingAnimationType { NONE, WHACK, STAB }
