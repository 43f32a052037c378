// Stand-in for the game's SoundEngine: gives each played instance a channel and keeps it while it
// plays. Nothing is heard; every sound lasts LENGTH ticks.
package net.minecraft.client.sounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {
    /** How long the stand-in takes a sound to play, in ticks. */
    static final int LENGTH = 20;

    private final SoundManager soundManager;
    private final ChannelAccess channelAccess = new ChannelAccess();
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new HashMap<>();
    private final Map<SoundInstance, Integer> endTick = new HashMap<>();
    private int tickCount;

    SoundEngine(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public void play(SoundInstance sound) {
        if (sound.resolve(soundManager) == null) return;
        instanceToChannel.put(sound, channelAccess.createHandle());
        endTick.put(sound, tickCount + LENGTH);
    }

    public void stop(SoundInstance sound) {
        instanceToChannel.remove(sound);
        endTick.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return instanceToChannel.containsKey(sound);
    }

    public void tick() {
        tickCount++;
        endTick.entrySet().removeIf(e -> {
            if (e.getValue() > tickCount) return false;
            instanceToChannel.remove(e.getKey());
            return true;
        });
    }
}
