package zenlero;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

import zenlero.arena.Arena;
import zenlero.arena.Drill;
import zenlero.client.ClickHint;
import zenlero.client.InfoHud;
import zenlero.client.Keystrokes;
import zenlero.replay.Replay;
import zenlero.replay.ReplayPlayer;
import zenlero.replay.SessionRecorder;

/** The mod's HUD panel, the reach shields each frame, and the words for a hit and a cancel. */
public final class Hud {
    /** Where a text is shown: on the HUD panel or in a replay. */
    public enum Style { HUD, REPLAY }

    private static final int X = 4, LINE = 11, BAR_W = 100;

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

    /** Draws the panel: one line a row at the left, each in its colour with its bar under it. */
    static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gui.hud.isHidden()) return;
        // The reach shields go into this frame's world shapes.
        ReachZone.drawFocused(mc, mc.crosshairPickEntity instanceof LivingEntity looked ? looked : Horizon.lookedAt(mc));
        // A third of the way down, and below the info boxes at the top left.
        int y = Math.max(g.guiHeight() / 3, InfoHud.topLeftBottom() + 4);
        for (Drill.Row row : rows(mc)) {
            g.text(mc.font, row.text(), X, y, row.color() == -1 ? 0xFFFFFFFF : row.color());
            if (row.bar() >= 0) {
                g.fill(X, y + 9, X + BAR_W, y + 10, 0x80000000);
                g.fill(X, y + 9, X + Math.round(BAR_W * Math.min(1, row.bar())), y + 10, row.color() == -1 ? 0xFFFFFFFF : row.color());
            }
            y += LINE;
        }
        // A replay that carries your inputs shows them in a keystrokes box on the right.
        ReplayPlayer replay = Arena.replay();
        if (replay != null && replay.hasKeys()) Keystrokes.drawAt(g, mc.font, g.guiWidth() - Keystrokes.W - X,
                g.guiHeight() / 3, replay.keysAt(), replay.cpsAt(true), replay.cpsAt(false));
    }

    /** Whether a ZenleRo screen is open, which hides the chat under it. */
    public static boolean zenleroScreen(Minecraft mc) {
        return ClickHint.zenleroScreen();
    }

    /** The panel: a replay's status, else the drill's rows, the shield clocks and your last hit. */
    static List<Drill.Row> rows(Minecraft mc) {
        List<Drill.Row> out = new ArrayList<>();
        ReplayPlayer replay = Arena.replay();
        if (replay != null) {
            out.add(new Drill.Row(replay.title(), 0xFF55FFFF));
            out.add(new Drill.Row(String.format(Locale.ROOT, "%.1f s of %.1f s · %sx%s", replay.seconds(), replay.frames() / 20f,
                    replay.speed(), replay.paused ? " · paused" : ""), replay.frames() == 0 ? 0 : replay.seconds() * 20 / replay.frames(), -1));
            out.add(new Drill.Row("Camera: " + replay.cameraName(), 0xFFAAAAAA));
            // The review's moment, or a note such as a key's answer, for a few seconds.
            if (replay.caption() != null) out.add(new Drill.Row(replay.caption(), 0xFFFFFF55));
            if (replay.worldStatus() != null) out.add(new Drill.Row(replay.worldStatus(), 0xFFAAAAAA));
            Replay.Hit hit = replay.currentHit();
            if (hit != null && hit.text() != null) out.add(new Drill.Row(hit.text(), -1));
            for (String line : replay.chatLines()) out.add(new Drill.Row(line, 0xFFAAAAAA));
            return out;
        }
        // A session recording's status; the arena pauses it, so it shows outside only.
        String session = SessionRecorder.status();
        if (session != null && !Arena.active()) out.add(new Drill.Row(session, 0xFFAAAAAA));
        Drill drill = Arena.drill();
        if (drill != null) out.addAll(drill.panel(false));
        Fight f = ZenleRoClient.FIGHT;
        for (ShieldClock.Readout r : ShieldClock.readouts(mc, f, false)) out.add(new Drill.Row(r.text(), r.color()));
        if (f.active && f.lastSwing != null) out.add(new Drill.Row(lastHitText(f.lastSwing, Style.HUD), f.lastSwing.crit() ? 0xFF55FF55 : -1));
        return out;
    }
}
