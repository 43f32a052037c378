// Stand-in for the game's SoundEvent: the id of a sound the game can play.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {}
