// Stand-in for Fabric API's per-screen keyboard events; the stand-in game fires them after a
// screen has taken a key press.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public final class ScreenKeyboardEvents {
    private static final Map<Screen, Event<AfterKeyPress>> AFTER_KEY_PRESS = new WeakHashMap<>();

    private ScreenKeyboardEvents() {}

    public static Event<AfterKeyPress> afterKeyPress(Screen screen) {
        return AFTER_KEY_PRESS.computeIfAbsent(screen, s -> new Event<>(all -> (sc, event) -> {
            for (AfterKeyPress l : all) l.afterKeyPress(sc, event);
        }));
    }

    @FunctionalInterface
    public interface AfterKeyPress {
        void afterKeyPress(Screen screen, KeyEvent event);
    }
}
