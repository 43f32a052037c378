// Stand-in for Fabric API's screen events: the stand-in game fires AFTER_INIT when a screen is
// laid out, afterExtract after it is drawn and remove when it is closed.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(all -> (mc, screen, w, h) -> {
        for (AfterInit l : all) l.afterInit(mc, screen, w, h);
    });
    private static final Map<Screen, Event<Remove>> REMOVE = new WeakHashMap<>();
    private static final Map<Screen, Event<AfterExtract>> AFTER_EXTRACT = new WeakHashMap<>();

    private ScreenEvents() {}

    /**
     * In this stub a screen's listeners last as long as the screen can be reached, across
     * re-layouts; Fabric clears a screen's per-screen events each time it is laid out again.
     */
    public static Event<Remove> remove(Screen screen) {
        return REMOVE.computeIfAbsent(screen, s -> new Event<>(all -> sc -> {
            for (Remove l : all) l.onRemove(sc);
        }));
    }

    public static Event<AfterExtract> afterExtract(Screen screen) {
        return AFTER_EXTRACT.computeIfAbsent(screen, s -> new Event<>(all -> (sc, g, x, y, delta) -> {
            for (AfterExtract l : all) l.afterExtract(sc, g, x, y, delta);
        }));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(Screen screen);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
