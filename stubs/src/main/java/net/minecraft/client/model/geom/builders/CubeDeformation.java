// Stand-in for the game's CubeDeformation: how far a model's cubes grow past their size.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {}
