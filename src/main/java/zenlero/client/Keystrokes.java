package zenlero.client;

import java.util.ArrayDeque;

import zenlero.arena.Arena;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The keystrokes box: WASD keys, LMB/RMB with clicks per second, and sprint
 * and jump bars that light while held, in a 64x74 box.
 */
public final class Keystrokes {
    public static final int W = 64, H = 74;
    /**
     * HALF is 31: two half-width cells plus the 2-pixel gap fill the 64-pixel width exactly.
     */
    private static final int KEY = 20, GAP = 2, HALF = (W - GAP) / 2;
    private static final int TEXT = 0xFFFFFFFF, HELD_BG = 0x35FFFFFF, HELD_TEXT = 0xFF0091ED;

    /**
     * Press timestamps in milliseconds, oldest first. They are capped at 64, so the shown clicks
     * per second never exceed 64.
     */
    private static final ArrayDeque<Long> lefts = new ArrayDeque<>();
    private static final ArrayDeque<Long> rights = new ArrayDeque<>();
    // Press counts, taken per sample.
    private static int leftPresses, rightPresses, leftTaken, rightTaken;

    private Keystrokes() {}

    /** A key was pressed; count the attack/use presses. */
    public static void onPress(KeyMapping mapping, Minecraft mc) {
        if (mapping == mc.options.keyAttack) { leftPresses++; add(lefts); }
        else if (mapping == mc.options.keyUse) { rightPresses++; add(rights); }
    }

    private static void add(ArrayDeque<Long> deque) {
        deque.addLast(System.currentTimeMillis());
        while (deque.size() > 64) deque.removeFirst();
    }

    /**
     * This trims the deque in place. Entries older than one second are dropped from the front, so
     * the size is the count of presses in the last second.
     */
    static int cps(ArrayDeque<Long> deque) {
        long cutoff = System.currentTimeMillis() - 1000;
        while (!deque.isEmpty() && deque.peekFirst() < cutoff) deque.removeFirst();
        return deque.size();
    }

    /** Bitmask of held keys: up left down right jump sprint shift attack use (bits 0-8). */
    public static int held(Minecraft mc) {
        Options o = mc.options;
        int mask = 0;
        if (o.keyUp.isDown()) mask |= 1;
        if (o.keyLeft.isDown()) mask |= 1 << 1;
        if (o.keyDown.isDown()) mask |= 1 << 2;
        if (o.keyRight.isDown()) mask |= 1 << 3;
        if (o.keyJump.isDown()) mask |= 1 << 4;
        if (o.keySprint.isDown()) mask |= 1 << 5;
        if (o.keyShift.isDown()) mask |= 1 << 6;
        if (o.keyAttack.isDown()) mask |= 1 << 7;
        if (o.keyUse.isDown()) mask |= 1 << 8;
        return mask;
    }

    /**
     * Held keys in bits 0-8 (same layout as held), with the LMB presses in
     * bits 9-12 and the RMB presses in bits 13-16 since the last sample, up
     * to 15 presses each.
     */
    public static int sample(Minecraft mc) {
        // These are presses since the last sample, clamped to 15 so each count fits its 4 bits.
        // Presses past 15 are lost, because taken catches up to the full count.
        int lmb = Math.min(15, leftPresses - leftTaken);
        int rmb = Math.min(15, rightPresses - rightTaken);
        leftTaken = leftPresses;
        rightTaken = rightPresses;
        // Shift binds tighter than or, so for W held with 3 LMB presses this is 1 | 3 << 9 = 1537.
        // When options are null, no held bits are set, but the counts still go out.
        return (mc.options == null ? 0 : held(mc)) | lmb << 9 | rmb << 13;
    }

    /**
     * Returns null, meaning nothing to draw, without a player. Outside replay it also returns null
     * while an arena replay is running.
     */
    static InfoHud.Drawn box(Minecraft mc, boolean replay) {
        if (mc.player == null) return null;
        if (!replay && Arena.replaying()) return null;
        // State is read here, once, so the box shows the keys and rates from when it was built.
        int keys = held(mc), lc = cps(lefts), rc = cps(rights);
        return new InfoHud.Drawn() {
            @Override public int w() { return W; }
            @Override public int h() { return H; }
            @Override public void draw(GuiGraphicsExtractor g, Font font) {
                paint(g, font, keys, lc, rc);
            }
        };
    }

    /** The box drawn at (x,y). */
    public static void drawAt(GuiGraphicsExtractor g, Font font, int x, int y, int keys, int lc, int rc) {
        // Push and pop keep the translate from moving whatever is drawn afterward.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        paint(g, font, keys, lc, rc);
        g.pose().popMatrix();
    }

    private static void paint(GuiGraphicsExtractor g, Font font, int keys, int lc, int rc) {
        // step is 22, so W and S sit at x 22 and D spans 44 to 64. Key cells are 18 tall in
        // 20-pixel rows.
        int step = KEY + GAP;
        // Top row: W centered over A S D.
        key(g, font, step, 0, KEY, KEY - 2, "W", (keys & 1) != 0);
        key(g, font, 0, KEY, KEY, KEY - 2, "A", (keys & (1 << 1)) != 0);
        key(g, font, step, KEY, KEY, KEY - 2, "S", (keys & (1 << 2)) != 0);
        key(g, font, step * 2, KEY, KEY, KEY - 2, "D", (keys & (1 << 3)) != 0);
        // Buttons: LMB with clicks per second, RMB with clicks per second.
        int by = KEY * 2;
        button(g, font, 0, by, "LMB", lc, (keys & (1 << 7)) != 0);
        button(g, font, HALF + GAP, by, "RMB", rc, (keys & (1 << 8)) != 0);
        // Sprint and jump status bars.
        boolean sprint = (keys & (1 << 5)) != 0, jump = (keys & (1 << 4)) != 0;
        // Buttons span y 40 to 60, so the bars run from 62 to 74, the bottom of the box.
        int by2 = by + KEY + GAP;
        g.fill(0, by2, HALF, by2 + 12, sprint ? HELD_BG : ClientMods.BOX);
        small(g, font, "Sprint", HALF / 2f, by2 + 3, sprint ? HELD_TEXT : TEXT);
        g.fill(HALF + GAP, by2, W, by2 + 12, jump ? HELD_BG : ClientMods.BOX);
        // jx is 48, the middle of the right half. The jump mark is a 16-pixel line there.
        int jx = HALF + GAP + HALF / 2;
        g.fill(jx - 8, by2 + 5, jx + 8, by2 + 7, jump ? HELD_TEXT : TEXT);
    }

    private static void key(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, String label, boolean on) {
        g.fill(x, y, x + w, y + h, on ? HELD_BG : ClientMods.BOX);
        // This centers the label on an 8-pixel-tall line of text, nudged one pixel right and down.
        g.text(font, label, x + (w - font.width(label)) / 2 + 1, y + (h - 8) / 2 + 1, on ? HELD_TEXT : TEXT, false);
    }

    private static void button(GuiGraphicsExtractor g, Font font, int x, int y, String tag, int cps, boolean on) {
        g.fill(x, y, x + HALF, y + KEY, on ? HELD_BG : ClientMods.BOX);
        int color = on ? HELD_TEXT : TEXT;
        g.text(font, tag, x + (HALF - font.width(tag)) / 2 + 1, y + 2, color, false);
        small(g, font, cps + " CPS", x + HALF / 2f, y + 12, color);
    }

    private static void small(GuiGraphicsExtractor g, Font font, String text, float cx, float y, int color) {
        g.pose().pushMatrix();
        g.pose().translate(cx, y);
        g.pose().scale(0.75f, 0.75f);
        // Width is halved in the scaled space, so the text centers on cx at 0.75 size.
        g.text(font, text, -font.width(text) / 2, 0, color, false);
        g.pose().popMatrix();
    }
}
