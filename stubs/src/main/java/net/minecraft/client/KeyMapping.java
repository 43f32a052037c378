// Stand-in for the game's KeyMapping: a named binding with a held state and counted clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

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
    }

    /** Presses or releases every mapping bound to the key; a press counts a click. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL) {
            if (m.key.equals(key)) {
                if (down) m.clickCount++;
                m.setDown(down);
            }
        }
    }

    public String getName() { return name; }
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
