/*
 * Lists the entries from History.all() as a scrolling table with the newest entry at the top, and
 * shows the picked entry's report lines under the table. Each frame clamps the scroll and works
 * out how many rows fit once the detail lines have their space. A click turns its y position back
 * into the same index and toggles the pick. Row and report text come from line and details. These
 * read fields through str, num and bool, so a missing or wrongly typed key gives "", 0 or false.
 */
package zenlero;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** The fight history: one row per line of zenlero/history.jsonl, newest first. Click a fight for its report. */
public final class HistoryScreen extends Screen {
    /**
     * Row height in pixels, used both to draw rows and to map a click back to a row.
     */
    private static final int ROW = 11;
    private static final int TOP = 22;
    private final Screen parent;
    /**
     * Index of the first shown row, counted newest first; scrolling may push it out of range until
     * the next render clamps it.
     */
    private int scroll;
    /**
     * Compared by reference with the entries History.all() returns, both for the highlight and for
     * the click toggle.
     */
    private JsonObject picked;

    public HistoryScreen(Screen parent) {
        super(Component.literal("ZenleRo history"));
        this.parent = parent;
    }

    /** The string under key, or "" when it is missing or not a string. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** The number under key, or 0 when it is missing or not a number. */
    static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsDouble() : 0;
    }

    /** The flag under key, false when it is missing or not a boolean. */
    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }

    /** One row: when, what and how it went. */
    static String line(JsonObject o) {
        // The time is read as epoch milliseconds and formatted in the JVM's default time zone; a
        // missing time gives the epoch.
        String when = new SimpleDateFormat("MM-dd HH:mm", Locale.ROOT).format(new Date((long) num(o, "time")));
        String what = switch (str(o, "type")) {
            case "fight" -> String.format(Locale.ROOT, "Fight vs %s · %.1f s · %d clicks · %d hits · best combo %d",
                str(o, "opponent"), num(o, "seconds"), (int) num(o, "clicks"),
                o.has("hits") ? o.getAsJsonArray("hits").size() : 0, (int) num(o, "bestCombo"));
            case "drill" -> String.format(Locale.ROOT, "%s · %d stars · %d hits / %d clicks", str(o, "name"),
                (int) num(o, "score"), (int) num(o, "hits"), (int) num(o, "clicks"));
            case "round" -> (bool(o, "spar") ? "Spar round vs " : "Arena round vs ") + str(o, "ghost")
                + (bool(o, "won") ? " · won" : " · lost");
            default -> str(o, "type");
        };
        // The %+ flag forces a sign, so rating 12.3 with delta -0.5 appends " · rating 12.3
        // (-0.5)".
        return when + "  " + what + (o.has("rating") ? String.format(Locale.ROOT, " · rating %.1f (%+.1f)",
            num(o, "rating"), num(o, "ratingDelta")) : "");
    }

    /** The report under a picked row: the fight's FightReport lines, or a drill's summary. */
    static List<String> details(JsonObject o) {
        List<String> out = new ArrayList<>();
        if ("fight".equals(str(o, "type"))) {
            out.add(FightReport.comboLine(o, true));
            out.add(FightReport.comboLine(o, false));
            out.add(FightReport.exchangeLine(o));
            String[] spacing = FightReport.spacingLines(o);
            // When spacingLines returns null, both spacing lines are left out.
            if (spacing != null) { out.add(spacing[0]); out.add(spacing[1]); }
            out.add(FightReport.lagLine(o));
            out.add(FightReport.fpsLine(o));
            out.add(FightReport.laggyLine(o));
        } else if (!str(o, "summary").isEmpty()) {
            out.addAll(List.of(str(o, "summary").split("\n")));
        }
        // Drops any null line the FightReport helpers return.
        out.removeIf(s -> s == null);
        return out;
    }

    private List<String> detailLines() {
        return picked == null ? List.of() : details(picked);
    }

    private int rows() {
        // Rows fit between TOP and a 28 px reserve for the Done button, after the detail lines.
        // With height 240 and 3 detail lines: (240-22-28-33)/11 = 14 rows, and never fewer than 1.
        return Math.max(1, (height - TOP - 28 - detailLines().size() * ROW) / ROW);
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
            .bounds(width / 2 - 50, height - 22, 100, 18).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        List<JsonObject> all = History.all();
        if (all.isEmpty()) graphics.centeredText(font, "No fights yet", width / 2, TOP, 0xFFAAAAAA);
        // Keeps scroll within 0..size-rows; with 20 entries and 14 rows it stops at 6.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, all.size() - rows())));
        for (int i = scroll; i < Math.min(all.size(), scroll + rows()); i++) {
            // Reversed index, so i = 0 is the last element, the newest entry.
            JsonObject o = all.get(all.size() - 1 - i);
            graphics.text(font, line(o), 8, TOP + (i - scroll) * ROW, o == picked ? 0xFFFFFF55 : 0xFFFFFFFF);
        }
        // The details start below the full row area, even when there are fewer entries than rows.
        int y = TOP + rows() * ROW;
        for (String s : detailLines()) {
            graphics.text(font, s, 8, y, 0xFFAAAAAA);
            y += ROW;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        List<JsonObject> all = History.all();
        // y = 30 gives floor(8/11) = 0, the first shown row.
        int i = scroll + (int) Math.floor((event.y() - TOP) / ROW);
        // Clicks above TOP are rejected here, because a negative offset would floor to a row above
        // the list.
        if (event.y() < TOP || i >= Math.min(all.size(), scroll + rows())) return false;
        JsonObject o = all.get(all.size() - 1 - i);
        // Clicking the picked row again clears the pick; the row count changes on the next frame.
        picked = o == picked ? null : o;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Moves one row per wheel event, whatever its size; the next render clamps the result.
        scroll -= (int) Math.signum(scrollY);
        return true;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
