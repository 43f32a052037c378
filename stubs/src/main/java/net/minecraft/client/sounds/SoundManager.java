// Stand-in for the game's SoundManager: passes sounds to its engine, and knows the sound events of
// the sounds.json files on the class path, each with its sound files. No sound is heard.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine(this);
    private Map<Identifier, WeighedSoundEvents> registry;

    public void play(SoundInstance sound) {
        soundEngine.play(sound);
    }

    public void stop(SoundInstance sound) {
        soundEngine.stop(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return soundEngine.isActive(sound);
    }

    /**
     * The paused flag is ignored here; the game's SoundManager passes it on to its engine's tick.
     */
    public void tick(boolean paused) {
        soundEngine.tick();
    }

    /** The event's sound files, from minecraft:sounds.json; null for an event it doesn't list. */
    public WeighedSoundEvents getSoundEvent(Identifier id) {
        if (registry == null) registry = load();
        return registry.get(id);
    }

    private static Map<Identifier, WeighedSoundEvents> load() {
        Map<Identifier, WeighedSoundEvents> events = new HashMap<>();
        // Only minecraft:sounds.json from a single resource is read here, whereas the game merges
        // the sounds.json files of every namespace and resource pack.
        Optional<Resource> file = Minecraft.getInstance().getResourceManager().getResource(Identifier.withDefaultNamespace("sounds.json"));
        if (file.isEmpty()) return events;
        try (Reader in = new InputStreamReader(file.get().open(), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                List<Sound> sounds = new ArrayList<>();
                for (JsonElement s : e.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                    // Only each sound's name is kept, while the game's sound entries also read
                    // settings such as volume, pitch and weight.
                    String name = s.isJsonObject() ? ((JsonObject) s).get("name").getAsString() : s.getAsString();
                    sounds.add(new Sound(Identifier.parse(name)));
                }
                events.put(Identifier.withDefaultNamespace(e.getKey()), new WeighedSoundEvents(sounds));
            }
        } catch (IOException e) {
            throw new IllegalStateException("sounds.json", e);
        }
        return events;
    }
}
