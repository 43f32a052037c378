/*
 * Builds the arena settings menu as a two-column grid of cycle buttons, each tied to one setting.
 * Ghost settings (difficulty, ping, shields, jump resets, cheating, uppercuts) go through ghost(),
 * which changes both the stored settings and the copy held by the ghost fighting now; the others
 * write a Config field. Every change is saved at once, and Done shows the parent screen again.
 */
package zenlero;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import zenlero.arena.AimDrill;
import zenlero.arena.Arena;
import zenlero.ghost.GhostSettings;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The ghost and the arena's settings. */
public class SettingsScreen extends Screen {
    /**
     * The words "easy" to "pro" must match the difficulty enum's constant names once upper-cased,
     * because init turns a pick into a constant with valueOf; "rated" sets the rated flag instead.
     */
    static final List<String> GHOSTS = List.of("easy", "normal", "hard", "pro", "rated");
    /**
     * Shared by the ghost's ping and yours; a stored ping not in this list is shown as 0 ms but
     * stays as it is until the button is clicked.
     */
    static final List<Integer> PINGS = List.of(0, 50, 100, 150, 200, 300);
    /** Combo drill styles: the uppercut combo, or the plain sprint combo. */
    static final List<String> COMBOS = List.of("uppercut", "free");

    private final Screen parent;

    public SettingsScreen(Screen parent) {
        super(Component.literal("Arena settings"));
        this.parent = parent;
    }

    /** The word with its first letter in upper case. */
    public static String cap(String s) {
        // An empty string comes back unchanged, so charAt(0) is never reached on it; "pro" becomes
        // "Pro".
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    @Override
    protected void init() {
        Config c = Config.INSTANCE;
        GhostSettings g = Arena.SETTINGS;
        // Columns are up to 150 wide, 5 either side of the centre: at width 400, w is min(150,
        // 185) = 150, lx = 45 and rx = 205; at width 250, w = 110, lx = 10 and rx = 130.
        int w = Math.min(150, (width - 30) / 2), lx = width / 2 - w - 5, rx = width / 2 + 5;
        // Row spacing is (height - 60) / 9 held between 22 and 24: height 240 gives 20, raised to
        // 22; height 300 gives 26, cut to 24.
        int gap = Math.max(22, Math.min(24, (height - 60) / 9)), y = 24;
        // A rated ghost shows as "rated" whatever its difficulty; picking rated leaves the old
        // difficulty in place for when rated is turned off again.
        addRenderableWidget(CycleButton.builder((String v) -> Component.literal(cap(v)), g.rated ? "rated" : g.difficulty.id())
                .withValues(GHOSTS).create(lx, y, w, 20, Component.literal("Ghost"), (b, v) -> ghost(s -> {
                    s.rated = v.equals("rated");
                    if (!s.rated) s.difficulty = GhostSettings.Difficulty.valueOf(v.toUpperCase(Locale.ROOT));
                })));
        addRenderableWidget(CycleButton.builder((Integer v) -> Component.literal(v + " ms"), PINGS.contains(g.pingMs) ? g.pingMs : 0)
                .withValues(PINGS).create(rx, y, w, 20, Component.literal("Ghost ping"), (b, v) -> ghost(s -> s.pingMs = v)));
        y += gap;
        addRenderableWidget(CycleButton.onOffBuilder(g.shield)
                .create(lx, y, w, 20, Component.literal("Shields"), (b, v) -> ghost(s -> s.shield = v)));
        addRenderableWidget(CycleButton.onOffBuilder(g.autoReset)
                .create(rx, y, w, 20, Component.literal("Jump resets"), (b, v) -> ghost(s -> s.autoReset = v)));
        y += gap;
        addRenderableWidget(CycleButton.onOffBuilder(g.cheat)
                .create(lx, y, w, 20, Component.literal("Cheating ghost"), (b, v) -> ghost(s -> s.cheat = v)));
        addRenderableWidget(CycleButton.onOffBuilder(g.uppercut)
                .create(rx, y, w, 20, Component.literal("Uppercuts"), (b, v) -> ghost(s -> s.uppercut = v)));
        y += gap;
        addRenderableWidget(CycleButton.onOffBuilder(c.ghostSmooth)
                .create(lx, y, w, 20, Component.literal("Smooth ghost"), (b, v) -> { c.ghostSmooth = v; Config.save(); }));
        addRenderableWidget(CycleButton.onOffBuilder(c.ghostLaggy)
                .create(rx, y, w, 20, Component.literal("Laggy ghost"), (b, v) -> { c.ghostLaggy = v; Config.save(); }));
        y += gap;
        addRenderableWidget(CycleButton.onOffBuilder(c.serverVelocity)
                .create(lx, y, w, 20, Component.literal("Server knockback"), (b, v) -> { c.serverVelocity = v; Config.save(); }));
        addRenderableWidget(CycleButton.builder((Integer v) -> Component.literal(v + " ms"), PINGS.contains(c.yourPing) ? c.yourPing : 0)
                .withValues(PINGS).create(rx, y, w, 20, Component.literal("Your ping"), (b, v) -> { c.yourPing = v; Config.save(); }));
        y += gap;
        addRenderableWidget(CycleButton.onOffBuilder(c.timeBar)
                .create(lx, y, w, 20, Component.literal("Time bar"), (b, v) -> { c.timeBar = v; Config.save(); }));
        addRenderableWidget(CycleButton.onOffBuilder(c.recordFights)
                .create(rx, y, w, 20, Component.literal("Record fights"), (b, v) -> { c.recordFights = v; Config.save(); }));
        y += gap;
        // Any stored style other than "free" starts the button on "uppercut".
        addRenderableWidget(CycleButton.builder((String v) -> Component.literal(v.equals("free") ? "Plain" : "Uppercut"),
                        "free".equals(c.comboStyle) ? "free" : "uppercut")
                .withValues(COMBOS).create(lx, y, w, 20, Component.literal("Combo drill"), (b, v) -> { c.comboStyle = v; Config.save(); }));
        addRenderableWidget(CycleButton.onOffBuilder(c.recordSessions)
                .create(rx, y, w, 20, Component.literal("Record sessions"), (b, v) -> { c.recordSessions = v; Config.save(); }));
        y += gap;
        // An unknown stored distance starts at "reach" and an unknown target at "standing"; the
        // field itself is only rewritten when the button changes.
        addRenderableWidget(CycleButton.builder((String v) -> Component.literal(AimDrill.distanceName(v)),
                        AimDrill.DISTANCES.containsKey(c.aimDistance) ? c.aimDistance : "reach")
                .withValues(AimDrill.DISTANCES.keySet()).create(lx, y, w, 20, Component.literal("Aim distance"), (b, v) -> { c.aimDistance = v; Config.save(); }));
        addRenderableWidget(CycleButton.builder((String v) -> Component.literal(AimDrill.targetName(v)),
                        AimDrill.TARGETS.contains(c.aimTarget) ? c.aimTarget : "standing")
                .withValues(AimDrill.TARGETS).create(rx, y, w, 20, Component.literal("Aim target"), (b, v) -> { c.aimTarget = v; Config.save(); }));
        y += gap;
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).bounds(width / 2 - 100, y + 4, 200, 20).build());
    }

    /** A ghost setting changes for the next ghost and the one fighting now, and is saved. */
    private static void ghost(Consumer<GhostSettings> change) {
        // Arena.SETTINGS is the config's ghost settings, which each new ghost copies, so changing
        // it alone would leave the ghost fighting now as it was.
        change.accept(Arena.SETTINGS);
        // Outside the arena there is no ghost, and only the stored settings change.
        if (Arena.ghost() != null) change.accept(Arena.ghost().settings);
        Config.save();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractRenderState(g, mx, my, pt);
        g.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    /**
     * The game pauses behind this screen only while the arena is active.
     */
    @Override public boolean isPauseScreen() { return Arena.active(); }
}
