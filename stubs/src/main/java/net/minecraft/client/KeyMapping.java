// Stand-in for the game's KeyMapping: a named binding with a held state and counted clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    /** Mappings by the key they are on; rebuilt by resetMapping after keys change. */
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = this.key = type.getOrCreate(keyCode);
        ALL.add(this);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping m : ALL) MAP.computeIfAbsent(m.key, k -> new ArrayList<>()).add(m);
    }

    /** Presses or releases every mapping bound to the key; a press counts a click. */
    public static void set(InputConstants.Key key, boolean down) {
        if (key.equals(InputConstants.UNKNOWN)) return;
        for (KeyMapping m : MAP.getOrDefault(key, List.of())) {
            if (down) m.clickCount++;
            m.setDown(down);
        }
    }

    public String getName() { return name; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public boolean isUnbound() { return key.equals(InputConstants.UNKNOWN); }
    public boolean isDefault() { return key.equals(defaultKey); }
    public boolean same(KeyMapping other) { return key.equals(other.key); }
    /** The key's name, as the options file keeps it. */
    public String saveString() { return key.getName(); }
    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }
    public boolean matches(KeyEvent event) { return key.value() == event.key(); }
    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { isDown = down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
