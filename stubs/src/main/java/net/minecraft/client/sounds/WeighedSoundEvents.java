// Stand-in for the game's WeighedSoundEvents: the sound files a sound event picks from.
package net.minecraft.client.sounds;

import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final List<Sound> sounds;

    WeighedSoundEvents(List<Sound> sounds) {
        this.sounds = sounds;
    }

    /** One of the event's sounds, all weighed alike. */
    public Sound getSound(RandomSource random) {
        return sounds.get(random.nextInt(sounds.size()));
    }
}
