// Stand-in for the game's Renderable: something a screen draws.
package net.minecraft.client.gui.components;

public interface Renderable {}
