/*
 * Checks GhostSettings against fixed cases: which difficulty tier a rating maps to, the rated turn
 * speed and label, the wording of toString, and that copy() carries over every public instance
 * field.
 */
package zenlero.ghost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.google.gson.Gson;

import org.junit.jupiter.api.Test;

/** The ghost's settings rules: the rating ladder and its clamps, the label, and the copy. */
class GhostSettingsTest {
    @Test
    void aRatingBlendsTheTiersAndClampsAtBothEnds() {
        // Ratings 700, 1100 and 2000 map to the EASY, HARD and PRO tiers respectively.
        assertEquals(GhostSettings.Difficulty.EASY, GhostSettings.nearest(700));
        assertEquals(GhostSettings.Difficulty.HARD, GhostSettings.nearest(1100));
        assertEquals(GhostSettings.Difficulty.PRO, GhostSettings.nearest(2000));
        GhostSettings g = new GhostSettings();
        g.rated = true;
        g.rating = 1100;
        // A rated ghost at 1100 turns at 20.0; at 2000 it takes PRO's own speed, the clamp at the
        // top.
        assertEquals(20.0f, g.turnSpeed());
        assertEquals("rated 1100", g.label());
        g.rating = 2000;
        assertEquals(GhostSettings.Difficulty.PRO.turnSpeed, g.turnSpeed());
    }

    @Test
    void cheatHidesAutoResetInTheLabel() {
        GhostSettings g = new GhostSettings();
        g.shield = g.cheat = g.autoReset = true;
        // With cheat on, the label shows "speed + bhop" and no auto jump reset, even though
        // autoReset is true.
        assertEquals("normal, 0 ms ping, 3.00 reach, with a shield, speed + bhop", g.toString());
        g.cheat = false;
        assertEquals("normal, 0 ms ping, 3.00 reach, with a shield, auto jump reset", g.toString());
    }

    @Test
    void aCopyKeepsEveryField() throws Exception {
        GhostSettings g = new GhostSettings();
        for (Field f : GhostSettings.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            Class<?> t = f.getType();
            // Every public instance field gets a non-default value; any type other than the four
            // primitives is given PRO, so a field of another type makes set throw.
            if (t == boolean.class) f.setBoolean(g, true);
            else if (t == int.class) f.setInt(g, 7);
            else if (t == float.class) f.setFloat(g, 7f);
            else if (t == double.class) f.setDouble(g, 7.0);
            else f.set(g, GhostSettings.Difficulty.PRO);
        }
        // Gson writes every field to JSON, so a field that copy() leaves at its default makes the
        // two strings differ.
        assertEquals(new Gson().toJson(g), new Gson().toJson(g.copy()));
    }
}
