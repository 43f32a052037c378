// Stand-in for the game's ModelPart: a baked piece of a model.
package net.minecraft.client.model.geom;

public class ModelPart {}
