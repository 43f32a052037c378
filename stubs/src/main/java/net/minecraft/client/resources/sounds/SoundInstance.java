// Stand-in for the game's SoundInstance: one playing of a sound, with its category, volume, pitch and spot.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    Identifier getIdentifier();

    /** Picks the sound file to play; getSound() is null until then. */
    Sound resolve(SoundManager manager);

    Sound getSound();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();
}
