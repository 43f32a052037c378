// Stand-in for the game's Direction.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    /** An axis of the world. */
    public enum Axis { X, Y, Z }
}
