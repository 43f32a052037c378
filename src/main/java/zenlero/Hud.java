package zenlero;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The mod's HUD panel and the words for a hit and a cancel. */
public final class Hud {
    /** Where a text is shown: on the HUD panel or in a replay. */
    public enum Style { HUD, REPLAY }

    private static final int X = 4, Y = 4, LINE = 10;

    private Hud() {}

    /** What your hit was, e.g. "2.85 blocks · 100% · crit · sprint". */
    public static String lastHitText(Fight.Swing s, Style style) {
        StringBuilder b = new StringBuilder(style == Style.HUD ? "Last hit: " : "");
        b.append(String.format(Locale.ROOT, "%.2f blocks \u00b7 %d%%", s.reach(), Math.round(s.charge() * 100)));
        b.append(s.crit() ? " \u00b7 crit" : style == Style.HUD && s.noCrit() != null ? " \u00b7 no crit: " + s.noCrit() : "");
        if (s.sprintHit()) b.append(" \u00b7 sprint");
        if (s.blocked()) b.append(" \u00b7 blocked");
        if (s.shieldBreak()) b.append(" \u00b7 shield broken");
        return b.toString();
    }

    /** How you answered a hit, e.g. "jump reset on time (+20 ms) · S-tap". */
    public static String cancelText(Fight.Cancel c) {
        String jump = switch (c.jump()) {
            case "good" -> "jump reset on time";
            case "early" -> "jump reset early";
            case "late" -> "jump reset late";
            default -> "no jump reset";
        };
        if (c.jumpMs() != Integer.MIN_VALUE) jump += String.format(Locale.ROOT, " (%+d ms)", c.jumpMs());
        if (c.stap()) jump += " \u00b7 S-tap";
        if (c.hitSelect()) jump += " \u00b7 hit select";
        return jump;
    }

    /** Draws the panel: one line a row, top left. */
    static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gui.hud.isHidden()) return;
        int y = Y;
        for (String line : lines(mc)) {
            g.text(mc.font, line, X, y, 0xFFFFFFFF);
            y += LINE;
        }
    }

    /** The panel's lines. */
    static List<String> lines(Minecraft mc) {
        List<String> out = new ArrayList<>();
        Fight f = ZenleRoClient.FIGHT;
        zenlero.arena.Drill drill = zenlero.arena.Arena.drill();
        if (drill != null) for (zenlero.arena.Drill.Row row : drill.panel(false)) out.add(row.text());
        if (f.lastSwing != null) out.add(lastHitText(f.lastSwing, Style.HUD));
        return out;
    }
}
