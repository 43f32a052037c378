package zenlero.client;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * HUD element positions: a factory default per module id, overridable by the
 * user through the entries stored in {@code ClientMods.layout}.
 */
public final class HudLayout {

    private HudLayout() {}

    /**
     * An anchor on the screen's 3x3 grid, an offset from it and a scale.
     */
    public static final class Pos {
        public String anchor = "TOP_LEFT";
        public float x;
        public float y;
        public float scale = 1f;

        public Pos() {}

        Pos(String anchor, float x, float y) {
            this.anchor = anchor;
            this.x = x;
            this.y = y;
        }

        Pos copy() {
            Pos p = new Pos(anchor, x, y);
            p.scale = scale;
            return p;
        }
    }

    /** Bounds for the scale of a HUD element. */
    public static final float MIN_SCALE = 0.5f;
    public static final float MAX_SCALE = 3.0f;
    /** Granularity that {@link #clampScale} snaps a scale to. */
    public static final float STEP = 0.01f;
    /**
     * 1f / STEP is not exactly 100 in float, so it is rounded to give an exact STEPS of 100 for
     * the snapping in clampScale.
     */
    static final float STEPS = Math.round(1f / STEP);

    private static final String[] ROWS = {"TOP", "MIDDLE", "BOTTOM"};
    private static final String[] COLS = {"LEFT", "CENTER", "RIGHT"};

    private static final Map<String, Pos> DEFAULTS = new LinkedHashMap<>();
    static {
        DEFAULTS.put("fps",       new Pos("TOP_LEFT", 0, 0));
        DEFAULTS.put("ping",      new Pos("TOP_RIGHT", 0, 0));
        DEFAULTS.put("sprint",    new Pos("TOP_LEFT", 0, 52));
        DEFAULTS.put("effects",   new Pos("MIDDLE_LEFT", 0, 17));
        DEFAULTS.put("armor",     new Pos("BOTTOM_RIGHT", 0, -1));
        DEFAULTS.put("iteminfo",  new Pos("BOTTOM_CENTER", 0, -65));
        DEFAULTS.put("tps",       new Pos("TOP_RIGHT", 0, 22));
        DEFAULTS.put("combo",     new Pos("MIDDLE_CENTER", 0, 30));
        DEFAULTS.put("keystrokes", new Pos("BOTTOM_CENTER", 126, -2));
    }

    /**
     * peek hands this shared instance out, so it must never be modified.
     */
    private static final Pos FALLBACK = new Pos();

    /**
     * Get current position for module id.
     */
    public static Pos get(String id) {
        ClientMods c = ClientMods.get();
        if (c.layout == null) c.layout = new LinkedHashMap<>();
        Pos p = c.layout.get(id);
        if (p == null || p.anchor == null) {
            // A copy is returned so callers cannot alter DEFAULTS. A stored entry is returned
            // itself, so editing it changes the layout. An unknown id gets TOP_LEFT at 0,0 with
            // scale 1.
            return DEFAULTS.getOrDefault(id, new Pos()).copy();
        }
        return p;
    }

    /**
     * Stored entry for module {@code id}, else its factory default, else
     * {@link #FALLBACK}. Unlike {@link #get}, this never creates the layout
     * map and returns the default instance itself rather than a copy.
     */
    static Pos peek(String id) {
        ClientMods c = ClientMods.get();
        Pos p = c.layout == null ? null : c.layout.get(id);
        if (p != null && p.anchor != null) return p;
        Pos def = DEFAULTS.get(id);
        return def != null ? def : FALLBACK;
    }

    /**
     * Store the layout position for module id, with its scale clamped.
     */
    public static void set(String id, Pos p) {
        ClientMods c = ClientMods.get();
        if (c.layout == null) c.layout = new LinkedHashMap<>();
        // This clamps the caller's own Pos and stores that instance, so later edits to p change
        // the stored layout.
        p.scale = clampScale(p.scale);
        c.layout.put(id, p);
    }

    public static void reset() {
        ClientMods c = ClientMods.get();
        if (c.layout == null) c.layout = new LinkedHashMap<>();
        c.layout.clear();
    }

    /** A NaN, zero or negative scale becomes 1; any other is clamped to
     *  [MIN_SCALE, MAX_SCALE] and snapped to STEP. */
    public static float clampScale(float s) {
        // A bad scale falls back to 1, not MIN_SCALE. Positive infinity passes this check and
        // clamps to MAX_SCALE.
        if (Float.isNaN(s) || s <= 0f) return 1f;
        float clamped = Math.max(MIN_SCALE, Math.min(MAX_SCALE, s));
        // Dividing by STEPS rather than multiplying by STEP avoids a second rounding error. For
        // example, 1.234 becomes 123.4, rounds to 123, and gives 1.23.
        return Math.round(clamped * STEPS) / STEPS;
    }

    /**
     * The column comes from the suffix, ignoring case. A null or unrecognised anchor counts as
     * LEFT.
     */
    private static int horizontal(String anchor) {
        String a = anchor == null ? "" : anchor.toUpperCase(Locale.ROOT);
        if (a.endsWith("RIGHT")) return 2;
        if (a.endsWith("CENTER")) return 1;
        return 0;
    }

    /**
     * The row comes from the prefix. A null or unrecognised anchor counts as TOP.
     */
    private static int vertical(String anchor) {
        String a = anchor == null ? "" : anchor.toUpperCase(Locale.ROOT);
        if (a.startsWith("BOTTOM")) return 2;
        if (a.startsWith("MIDDLE")) return 1;
        return 0;
    }

    /**
     * Apply an offset to the module's anchor.
     * The anchor is a 3x3 grid.
     * x and y are the offset values.
     *
     * <p>The element's size is multiplied by its clamped scale before it is
     * placed against the anchor, and that scaled footprint is what is clamped
     * back onscreen.
     */
    public static float[] place(Pos p, float w, float h, int sw, int sh) {
        // The scale is clamped again because the public fields may hold any value.
        float scale = clampScale(p.scale);
        float renderedW = w * scale;
        float renderedH = h * scale;

        float x;
        switch (horizontal(p.anchor)) {
            case 1:  x = sw / 2f - renderedW / 2f + p.x; break;
            case 2:  x = sw - renderedW + p.x; break;
            default: x = p.x; break;
        }
        float y;
        switch (vertical(p.anchor)) {
            case 1:  y = sh / 2f - renderedH / 2f + p.y; break;
            case 2:  y = sh - renderedH + p.y; break;
            default: y = p.y; break;
        }
        // Keep the whole element onscreen.
        x = Math.max(0, Math.min(sw - renderedW, x));
        // max is applied after min, so an element larger than the screen is pinned at 0 rather
        // than pushed past the left or top edge.
        y = Math.max(0, Math.min(sh - renderedH, y));
        return new float[]{x, y};
    }

    /**
     * Convert a rendered rectangle into a {@link Pos}: the anchor is the cell
     * of the screen's thirds that holds the rectangle's center, the offsets
     * are measured from that anchor and rounded, and the scale is clamped.
     */
    public static Pos fromRect(float renderedX, float renderedY, float renderedW, float renderedH,
                               float scale,
                               int sw, int sh) {
        float centerX = renderedX + renderedW / 2f;
        float centerY = renderedY + renderedH / 2f;
        // A center exactly on a third line counts as the middle cell. With sw=900, a center at 300
        // gives col 1.
        int col = centerX < sw / 3f ? 0 : centerX > sw * 2f / 3f ? 2 : 1;
        int row = centerY < sh / 3f ? 0 : centerY > sh * 2f / 3f ? 2 : 1;
        // This inverts place. With sw=900, renderedX=700 and renderedW=100, col is 2 and refX is
        // -100, and place gives 900-100-100=700.
        float refX = col == 0 ? renderedX
                : col == 1 ? renderedX - (sw / 2f - renderedW / 2f)
                : renderedX - (sw - renderedW);
        float refY = row == 0 ? renderedY
                : row == 1 ? renderedY - (sh / 2f - renderedH / 2f)
                : renderedY - (sh - renderedH);
        Pos p = new Pos(ROWS[row] + "_" + COLS[col], Math.round(refX), Math.round(refY));
        p.scale = clampScale(scale);
        return p;
    }
}
