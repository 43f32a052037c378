// Stand-in for the game's MoveSimulationType: where an entity's movement is simulated.
package net.minecraft.world.entity;

public enum MoveSimulationType { NONE, SERVER, SERVER_AND_CLIENT }
