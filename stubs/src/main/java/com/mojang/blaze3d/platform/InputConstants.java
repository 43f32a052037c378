// Stand-in for blaze3d's InputConstants: keys and mouse buttons by GLFW code and by name.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final Key UNKNOWN = new Key("key.keyboard.unknown", -1);
    private static final Map<Integer, String> NAMES = Map.ofEntries(Map.entry(32, "space"), Map.entry(256, "escape"),
            Map.entry(257, "enter"), Map.entry(258, "tab"), Map.entry(259, "backspace"), Map.entry(340, "left.shift"),
            Map.entry(341, "left.control"), Map.entry(344, "right.shift"), Map.entry(294, "f5"), Map.entry(44, "comma"), Map.entry(46, "period"), Map.entry(262, "right"),
            Map.entry(263, "left"), Map.entry(264, "down"), Map.entry(265, "up"));
    /** GLFW codes of the keys held down now. */
    public static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {}

    public enum Type {
        KEYSYM, MOUSE;

        public Key getOrCreate(int code) {
            if (this == MOUSE) return new Key(code == 0 ? "key.mouse.left" : code == 1 ? "key.mouse.right" : "key.mouse." + (code + 1), code);
            if (code >= 'A' && code <= 'Z' || code >= '0' && code <= '9') {
                return new Key("key.keyboard." + Character.toLowerCase((char) code), code);
            }
            return NAMES.containsKey(code) ? new Key("key.keyboard." + NAMES.get(code), code) : UNKNOWN;
        }
    }

    /** A key by its name with or without "key.keyboard.", e.g. "k", "space" or "left.shift"; or a mouse button. */
    public static Key getKey(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.startsWith("key.mouse.") || n.startsWith("mouse.")) {
            return Type.MOUSE.getOrCreate(n.endsWith("left") ? 0 : n.endsWith("right") ? 1 : 2);
        }
        n = n.startsWith("key.keyboard.") ? n.substring(13) : n;
        if (n.length() == 1) return Type.KEYSYM.getOrCreate(Character.toUpperCase(n.charAt(0)));
        for (Map.Entry<Integer, String> e : NAMES.entrySet()) if (e.getValue().equals(n)) return Type.KEYSYM.getOrCreate(e.getKey());
        return UNKNOWN;
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }

    public static boolean isKeyDown(int key) {
        return HELD.contains(key);
    }

    /** A key: its name and GLFW code. */
    public record Key(String name, int value) {
        public String getName() { return name; }

        /** What the player sees for the key, e.g. "K", "Left Shift" or "Right Button". */
        public Component getDisplayName() {
            String[] parts = name.substring(name.indexOf('.', 4) + 1).split("\\.");
            StringBuilder b = new StringBuilder();
            for (String p : parts) b.append(b.isEmpty() ? "" : " ").append(p.substring(0, 1).toUpperCase(Locale.ROOT)).append(p.substring(1));
            return Component.literal(name.startsWith("key.mouse.") ? b + " Button" : b.toString());
        }
    }
}
