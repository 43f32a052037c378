// Stand-in for the game's AttackIndicatorStatus: where the attack charge shows.
package net.minecraft.client;

public enum AttackIndicatorStatus { OFF, CROSSHAIR, HOTBAR }
