package zenlero;

import java.util.List;

import net.minecraft.client.KeyMapping;

/** The mod's key mappings; the game's options list them after its own. */
public final class Keys {
    private static final String CATEGORY = "key.categories.zenlero";

    public static final KeyMapping arena = new KeyMapping("key.zenlero.arena", 'K', CATEGORY);
    public static final KeyMapping friends = new KeyMapping("key.zenlero.friends", 'O', CATEGORY);
    // Replay keys.
    public static final KeyMapping seekBack = new KeyMapping("key.zenlero.seek_back", 263, CATEGORY);
    public static final KeyMapping seekForward = new KeyMapping("key.zenlero.seek_forward", 262, CATEGORY);
    public static final KeyMapping faster = new KeyMapping("key.zenlero.faster", 265, CATEGORY);
    public static final KeyMapping slower = new KeyMapping("key.zenlero.slower", 264, CATEGORY);
    public static final KeyMapping camera = new KeyMapping("key.zenlero.camera", 'C', CATEGORY);
    public static final KeyMapping prevHit = new KeyMapping("key.zenlero.prev_hit", ',', CATEGORY);
    public static final KeyMapping nextHit = new KeyMapping("key.zenlero.next_hit", '.', CATEGORY);
    public static final KeyMapping review = new KeyMapping("key.zenlero.review", 'R', CATEGORY);
    public static final KeyMapping track = new KeyMapping("key.zenlero.track", 'Y', CATEGORY);

    public static final List<KeyMapping> ALL = List.of(arena, friends, seekBack, seekForward, faster, slower, camera,
            prevHit, nextHit, review, track);

    private Keys() {}

    /** The mappings as an array, for the game's options. */
    public static KeyMapping[] all() {
        return ALL.toArray(new KeyMapping[0]);
    }

    /** The key a mapping is bound to, as shown to the player, e.g. "K". */
    public static String name(KeyMapping km) {
        return km.getTranslatedKeyMessage().getString();
    }
}
