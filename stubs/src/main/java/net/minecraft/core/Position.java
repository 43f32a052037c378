// Stand-in for the game's Position: a point with x, y and z.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
