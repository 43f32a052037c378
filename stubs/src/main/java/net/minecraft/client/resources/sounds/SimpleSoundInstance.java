// Stand-in for the game's SimpleSoundInstance: a sound played once at a spot or for the UI.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Drops the passed random, looping, delay, attenuation and relative flag, which the game keeps.
 */
public class SimpleSoundInstance implements SoundInstance {
    private final Identifier location;
    private final SoundSource source;
    private final float volume, pitch;
    private final double x, y, z;
    private Sound sound;

    public SimpleSoundInstance(Identifier location, SoundSource source, float volume, float pitch, RandomSource random,
            boolean looping, int delay, SoundInstance.Attenuation attenuation, double x, double y, double z, boolean relative) {
        this.location = location;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> event, float pitch) {
        return new SimpleSoundInstance(event.value().location(), SoundSource.UI, 0.25f, pitch, RandomSource.create(), false, 0,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true);
    }

    @Override public Identifier getIdentifier() { return location; }

    @Override
    public Sound resolve(SoundManager manager) {
        // Ignores the manager and plays the event's id; the game picks a listed variant.
        if (sound == null) sound = new Sound(location);
        return sound;
    }

    @Override public Sound getSound() { return sound; }
    @Override public SoundSource getSource() { return source; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getZ() { return z; }
}
