// Stand-in for the game's Sound: the sound file an instance resolved to, found under sounds/ as .ogg.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public class Sound {
    private final Identifier location;

    public Sound(Identifier location) {
        this.location = location;
    }

    /** The file's resource: minecraft:records/cat is minecraft:sounds/records/cat.ogg. */
    public Identifier getPath() {
        return Identifier.fromNamespaceAndPath(location.getNamespace(), "sounds/" + location.getPath() + ".ogg");
    }

}
