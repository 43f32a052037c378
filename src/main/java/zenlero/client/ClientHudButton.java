package zenlero.client;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import zenlero.Config;
import zenlero.compat.Mc;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.slf4j.LoggerFactory;

/**
 * A "ZenleRo boxes..." button drawn at the bottom of Feather's and Lunar's HUD editor screens,
 * recognised by the screen's class name. Right clicking it opens ZenleRo's own HUD editor.
 *
 * <p>A client screen opened with the key while in game is remembered as that client's editor.
 * Feather's button shows on the remembered editor class; Lunar's shows on screens that were
 * opened with the key.
 */
public final class ClientHudButton {

    /**
     * The button is W by H. It sits PAD above the bottom edge, and its text is inset by PAD.
     */
    private static final int W = 104;
    private static final int H = 16;
    private static final int PAD = 4;

    private enum Client {
        FEATHER("net.digitalingot.feather", "Feather", PAD, false),
        LUNAR("com.moonsworth.lunar", "Lunar", 62, true);

        final String prefix;
        final String label;
        final int x;
        final boolean byKey;

        Client(String prefix, String label, int x, boolean byKey) {
            this.prefix = prefix;
            this.label = label;
            this.x = x;
            this.byKey = byKey;
        }

        String editor() {
            String s = this == FEATHER ? Config.INSTANCE.featherHudEditor : Config.INSTANCE.lunarHudEditor;
            // A missing setting reads as an empty string, so comparisons with class names need no
            // null check.
            return s == null ? "" : s;
        }

        void editor(String s) {
            if (this == FEATHER) {
                Config.INSTANCE.featherHudEditor = s;
            } else {
                Config.INSTANCE.lunarHudEditor = s;
            }
        }

        static Client of(String name) {
            for (Client c : values()) {
                // Returns the first client whose package prefix the class name starts with, or
                // null.
                if (name.startsWith(c.prefix)) {
                    return c;
                }
            }
            return null;
        }
    }

    /** Screen classes logged already this session, so each is named once. */
    private static final Set<String> logged = new HashSet<>();

    /** Screens opened with the key while in game. Weak, so closed screens can still be collected. */
    private static final Set<Screen> keyed = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * The screen left for the ZenleRo editor; closing it for the editor does not drop it from
     * {@link #keyed}, so the button is still there on return.
     */
    private static Screen returning;

    private ClientHudButton() {
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            String cls = screen.getClass().getName();
            Client otherClient = Client.of(cls);
            if (otherClient == null) {
                return;
            }

            boolean rightShiftHeld = Mc.keyDown(344);

            // Log each client screen class once.
            if (logged.add(cls)) {
                LoggerFactory.getLogger("zenlero").info("[ZenleRo] {} screen {} '{}'{}",
                        otherClient.label, cls, screen.getTitle().getString(),
                        rightShiftHeld ? " (opened with Right Shift)" : "");
            }

            // A screen opened with the key while in game becomes this client's remembered editor.
            if (rightShiftHeld && client.player != null && !cls.equals(otherClient.editor())) {
                otherClient.editor(cls);
                Config.save();
            }

            // Lunar tracks screen instances opened with the key. Feather matches the remembered
            // class name instead.
            if (otherClient.byKey) {
                if (rightShiftHeld && client.player != null) {
                    keyed.add(screen);
                }
                // Back from the ZenleRo editor.
                if (screen == returning) {
                    returning = null;
                }
                if (!keyed.contains(screen)) {
                    return;
                }
                // Forget the screen once it closes, unless it was closed for the ZenleRo editor.
                ScreenEvents.remove(screen).register(removed -> {
                    if (removed != returning) {
                        keyed.remove(removed);
                    }
                });
            } else if (!cls.equals(otherClient.editor())) {
                return;
            }

            ScreenEvents.afterExtract(screen).register((s, g, mx, my, tp) -> {
                int x = otherClient.x;
                int y = s.height - H - PAD;
                // Hover is tested with half-open bounds; the right and bottom edges are excluded.
                boolean hovered = mx >= x && mx < x + W && my >= y && my < y + H;
                g.fill(x, y, x + W, y + H, hovered ? 0xE0305070 : 0xC0202830);
                g.fill(x, y, x + W, y + 1, 0xFF55FFFF);
                g.centeredText(client.font, "ZenleRo boxes...", x + W / 2, y + PAD, 0xFF55FFFF);
            });

            ScreenMouseEvents.allowMouseClick(screen).register((s, e) -> {
                int x = otherClient.x;
                int y = s.height - H - PAD;
                // Only the right button (1) is handled here. Returning false consumes the click so
                // the client screen never sees it; other clicks pass through.
                if (e.button() == 1
                        && e.x() >= x && e.x() < x + W && e.y() >= y && e.y() < y + H) {
                    // Must be set before setScreen, so the remove listener sees this screen as
                    // returning and keeps it in keyed.
                    returning = s;
                    Minecraft.getInstance().gui.setScreen(new HudEditorScreen(s));
                    return false;
                }
                return true;
            });
        });
    }
}
