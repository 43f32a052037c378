// Stand-in for the game's CommandBuildContext: what commands may look up while they are built. No
// command here looks anything up.
package net.minecraft.commands;

public interface CommandBuildContext {}
