// Stand-in for the game's SoundManager. No sound is played.
package net.minecraft.client.sounds;

public class SoundManager {}
