// Stand-in for the game's DefaultPlayerSkin: the skin a player without one of their own wears.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private DefaultPlayerSkin() {}

    /** One of the default skins, picked by the id. */
    public static PlayerSkin get(UUID id) {
        int i = Math.floorMod(id.hashCode(), NAMES.length * 2);
        return new PlayerSkin(Identifier.withDefaultNamespace("textures/entity/player/" + (i % 2 == 0 ? "slim/" : "wide/")
                + NAMES[i / 2] + ".png"), i % 2 == 0);
    }
}
