// Stand-in for the game's MeshDefinition: a model's cubes before baking.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {}
