// Stand-in for the game's SoundManager: passes sounds to its engine. No sound is heard.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine(this);

    public void play(SoundInstance sound) {
        soundEngine.play(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return soundEngine.isActive(sound);
    }

    public void tick(boolean paused) {
        soundEngine.tick();
    }
}
