// Stand-in for the game's mouse button and its modifiers.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {}
