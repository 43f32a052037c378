// Stand-in for blaze3d's InputConstants: keys and mouse buttons by GLFW code and by name.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class InputConstants {
    public static final Key UNKNOWN = new Key("key.keyboard.unknown", -1);
    private static final Map<Integer, String> NAMES = Map.of(32, "space", 256, "escape", 257, "enter", 258, "tab",
            259, "backspace", 340, "left.shift", 341, "left.control");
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

    public static boolean isKeyDown(int key) {
        return HELD.contains(key);
    }

    /** A key: its name and GLFW code. */
    public record Key(String name, int value) {
        public String getName() { return name; }
        public int getValue() { return value; }
    }
}
