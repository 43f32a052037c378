/*
 * Unit checks for HudLayout's anchoring, clamping and scale rules, HudEditorScreen's snapping
 * while a box is dragged, InfoHud.roman, ScreenMods.jumpHeight and HistoryScreen's JSON readers.
 * Private fields and methods are reached through reflection.
 */
package zenlero.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules under the HUD boxes, the editor and the history readers. */
class ClientRulesTest {
    @Test
    void layoutAnchorsClampsAndRoundTrips() {
        HudLayout.Pos corner = new HudLayout.Pos("BOTTOM_RIGHT", 0, -1);
        // Offsets count in from the anchor's corner: 320-60+0 = 260 across and 240-20-1 = 219
        // down.
        assertArrayEquals(new float[] {260, 219}, HudLayout.place(corner, 60, 20, 320, 240));
        // Scaled footprint, kept on screen: a box pushed off the right edge comes back.
        HudLayout.Pos off = new HudLayout.Pos("TOP_LEFT", 500, 10);
        off.scale = 2;
        // At scale 2 the box takes 120x40, so x 500 is pulled back to 320-120 = 200.
        assertArrayEquals(new float[] {200, 10}, HudLayout.place(off, 60, 20, 320, 240));
        HudLayout.Pos p = HudLayout.fromRect(700, 10, 100, 20, 1, 900, 600);
        assertEquals("TOP_RIGHT", p.anchor);
        // The centre, x 750, lies in the right third of 900, hence TOP_RIGHT. x is then the
        // right-edge offset, 800-900 = -100, and placing it gives the rect back.
        assertEquals(-100, p.x);
        assertArrayEquals(new float[] {700, 10}, HudLayout.place(p, 100, 20, 900, 600));
        // A centre exactly on a third line is the middle cell.
        assertEquals("MIDDLE_CENTER", HudLayout.fromRect(250, 200, 100, 200, 1, 900, 600).anchor);
        // Scales round to two places and stay within 0.5..3; NaN becomes 1.
        assertEquals(1.23f, HudLayout.clampScale(1.234f));
        assertEquals(1f, HudLayout.clampScale(Float.NaN));
        assertEquals(0.5f, HudLayout.clampScale(0.1f));
        assertEquals(3f, HudLayout.clampScale(Float.POSITIVE_INFINITY));
        assertEquals("1.5", HudEditorScreen.scaleText(1.5f));
        assertEquals("2", HudEditorScreen.scaleText(2f));
    }

    @SuppressWarnings("unchecked")
    @Test
    void draggedBoxesSnapToEdgesAndCentre() throws Exception {
        HudEditorScreen editor = new HudEditorScreen(null);
        editor.width = 320;
        editor.height = 240;
        Field rects = HudEditorScreen.class.getDeclaredField("rects");
        rects.setAccessible(true);
        ((Map<InfoHud.Box, float[]>) rects.get(editor)).put(InfoHud.Box.FPS, new float[] {50, 50, 60, 20});
        // A 60x20 box dropped at x 3 snaps to the left edge with a guide at 0. Its middle, 110, is
        // 10 from the screen's 120, too far to snap, so guideY is -1.
        editor.moveTo(InfoHud.Box.FPS, 3, 100);
        assertEquals(0f, get(editor, "dragX"));
        assertEquals(0f, get(editor, "guideX"));
        assertEquals(100f, get(editor, "dragY"));
        assertEquals(-1f, get(editor, "guideY"));
        // The right edge 2 px off the screen's, and the box's middle 2 px off the screen's middle.
        editor.moveTo(InfoHud.Box.FPS, 258, 112);
        assertEquals(260f, get(editor, "dragX"));
        assertEquals(319f, get(editor, "guideX"));
        assertEquals(110f, get(editor, "dragY"));
        assertEquals(120f, get(editor, "guideY"));
        // Middle 158 snaps to 160; y 400 is held at 240-20.
        editor.moveTo(InfoHud.Box.FPS, 128, 400);
        assertEquals(130f, get(editor, "dragX"));
        assertEquals(160f, get(editor, "guideX"));
        // Kept on screen below.
        assertEquals(220f, get(editor, "dragY"));
    }

    private static float get(Object on, String name) throws Exception {
        Field f = on.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(on);
    }

    @Test
    void boxValuesAndHistoryReaders() {
        assertEquals("IV", InfoHud.roman(4));
        assertEquals("11", InfoHud.roman(11));
        assertEquals(2.89, ScreenMods.jumpHeight(0.7), 0.01);
        var o = JsonParser.parseString("{\"n\":3,\"s\":\"x\",\"b\":true,\"t\":\"true\",\"a\":[1]}").getAsJsonObject();
        // Missing or mistyped keys read as "", 0 and false.
        assertEquals("x", read("str", o, "s"));
        assertEquals("", read("str", o, "a"));
        assertEquals("", read("str", o, "none"));
        assertEquals(3.0, read("num", o, "n"));
        assertEquals(0.0, read("num", o, "s"));
        assertEquals(true, read("bool", o, "b"));
        // Even the string "true" reads false: only a JSON boolean counts.
        assertEquals(false, read("bool", o, "t"));
        assertEquals(false, read("bool", o, "none"));
    }

    /** HistoryScreen's readers are for its own package. */
    private static Object read(String how, JsonObject o, String key) {
        try {
            // The readers are statics of HistoryScreen taking an object and a key, so null is
            // passed for the instance.
            Method m = Class.forName("zenlero.HistoryScreen").getDeclaredMethod(how, JsonObject.class, String.class);
            m.setAccessible(true);
            return m.invoke(null, o, key);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
