package zenlero;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import zenlero.beat.BeatScreen;
import zenlero.client.ModsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

import org.slf4j.LoggerFactory;

/**
 * Lays every screen out once at several screen sizes and logs widgets that run off the screen,
 * have text wider than themselves, or overlap each other.
 */
public final class LayoutCheck {

    private LayoutCheck() {}

    /** The screen sizes each screen is laid out at. */
    static final int[][] SIZES = {
        {320, 240}, {426, 240}, {427, 240}, {455, 256}, {480, 270}, {533, 300}, {640, 360}, {854, 400}, {960, 540}
    };

    /** Overlap in pixels² of two boxes given as (x0, y0, x1, y1), 0 if they don't. */
    public static int overlap(int[] a, int[] b) {
        // Negative or zero extents mean the boxes miss or only touch. For (0,0,10,10) and
        // (5,5,20,20), w = h = 5, so the result is 25.
        int w = Math.min(a[2], b[2]) - Math.max(a[0], b[0]);
        int h = Math.min(a[3], b[3]) - Math.max(a[1], b[1]);
        return (w <= 0 || h <= 0) ? 0 : w * h;
    }

    private static boolean done;

    static void tick(Minecraft mc) {
        if (done || !Dev.flag("zenlero.layoutCheck") || mc.player == null || mc.level == null) return;
        if (mc.player.tickCount < 40) return;
        // Set before the work starts, so the check runs once per session at most.
        done = true;
        var log = LoggerFactory.getLogger("zenlero");

        // Each entry is a name and a supplier, so every size gets a fresh screen.
        var targets = new ArrayList<Object[]>();
        targets.add(new Object[] {"K menu", (Supplier<Screen>) ArenaMenu::new});
        targets.add(new Object[] {"Settings", (Supplier<Screen>) () -> new SettingsScreen(null)});
        targets.add(new Object[] {"Replays", (Supplier<Screen>) () -> new ReplaysScreen(null)});
        targets.add(new Object[] {"Kit", (Supplier<Screen>) () -> new KitScreen(null)});
        targets.add(new Object[] {"Setups", (Supplier<Screen>) () -> new SetupsScreen(null)});
        targets.add(new Object[] {"History", (Supplier<Screen>) () -> new HistoryScreen(null)});
        targets.add(new Object[] {"Keys", (Supplier<Screen>) () -> new KeysScreen(null)});
        targets.add(new Object[] {"Sounds", (Supplier<Screen>) () -> new SoundScreen(null)});
        targets.add(new Object[] {"Client mods", (Supplier<Screen>) () -> new ModsScreen(null)});
        targets.add(new Object[] {"Beat", (Supplier<Screen>) () -> new BeatScreen(null)});

        int total = 0;
        for (var size : SIZES)
            for (var t : targets) {
                var name = (String) t[0];
                // Catches everything, so one screen failing is logged and the rest are still
                // checked. Its problems aren't added to the total.
                try {
                    Screen s = ((Supplier<Screen>) t[1]).get();
                    // Lay it out at this size, or every widget sits at 0,0 with zero size.
                    s.init(size[0], size[1]);
                    var bad = check(mc, s, size[0], size[1]);
                    // The menu also reports its own layout problems.
                    if (s instanceof ArenaMenu m) bad.addAll(m.layoutProblems());
                    for (var b : bad) log.info("[layout] {} at {}x{}: {}", name, size[0], size[1], b);
                    total += bad.size();
                    s.removed();
                } catch (Throwable e) {
                    log.info("[layout] {} at {}x{}: couldn't lay it out: {}", name, size[0], size[1], e.toString());
                }
            }
        log.info("[layout] done: {} problems", total);
    }

    /** Each visible widget's box, as (x0, y0, x1, y1), against the screen and every other → findings. */
    static List<String> check(Minecraft mc, Screen s, int w, int h) {
        var rows = new ArrayList<String>();
        var boxes = new ArrayList<AbstractWidget>();
        // Only visible widgets take part, since hidden ones can't run off the screen or cover
        // anything.
        for (var c : s.children()) if (c instanceof AbstractWidget a && a.visible) boxes.add(a);
        for (int i = 0; i < boxes.size(); i++) {
            var a = boxes.get(i);
            var ra = new int[] {a.getX(), a.getY(), a.getX() + a.getWidth(), a.getY() + a.getHeight()};
            var label = a.getMessage().getString();
            // Boxes are half-open, so a right edge exactly at w still fits.
            if (ra[0] < 0 || ra[1] < 0 || ra[2] > w || ra[3] > h)
                rows.add("'" + label + "' runs off the screen " + Arrays.toString(ra));
            // Edit boxes scroll their text, so only other widgets are checked for it.
            if (!(a instanceof EditBox) && !label.isEmpty()
                    && mc.font.width(label) > a.getWidth() - 8)
                rows.add("'" + label + "' text is wider than its button (" + mc.font.width(label) + " in " + a.getWidth() + ")");
            // Starts at i + 1 so each pair is reported once.
            for (int j = i + 1; j < boxes.size(); j++) {
                var b = boxes.get(j);
                var rb = new int[] {b.getX(), b.getY(), b.getX() + b.getWidth(), b.getY() + b.getHeight()};
                if (overlap(ra, rb) > 0)
                    rows.add("'" + label + "' and '" + b.getMessage().getString() + "' overlap");
            }
        }
        return rows;
    }
}
