package zenlero.beat;

import java.util.Objects;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix3x2fStack;

/**
 * The big pop-up for every tenth streak and for a failed run: text that pops in, wobbles, tilts
 * and fades out.
 */
public final class StreakPop {
    private StreakPop() {
    }

    private static final long LENGTH_NS = 1_600_000_000L;
    private static final long FAILED_LENGTH_NS = 3_000_000_000L;
    private static final float HEIGHT_SHARE = 0.2f;  // of the window, the big number
    private static final float FROM_TOP = 0.3f;
    private static final float START_SIZE = 0.22f;   // size the pop starts from
    private static final float FADE_SHARE = 0.15f;   // last part of the time, spent fading

    private static long startedAt;
    private static long length;
    private static String text;
    private static String under;
    private static int color;

    /**
     * Only positive multiples of ten count, so a streak of 0 never pops.
     */
    public static boolean due(int streak) {
        return streak > 0 && streak % 10 == 0;
    }

    public static void show(int streak) {
        pop(String.valueOf(streak), "STREAK", color(streak), LENGTH_NS);
    }

    /** Shows FAILED, for longer than a streak. */
    public static void failed() {
        pop("FAILED", "", 0xFF5555, FAILED_LENGTH_NS);
    }

    private static void pop(String text, String under, int color, long length) {
        StreakPop.text = text;
        StreakPop.under = under;
        StreakPop.color = color;
        StreakPop.length = length;
        startedAt = System.nanoTime();
    }

    private static int color(int streak) {
        // The thresholds are checked from the highest down, so 100 and above gets the first
        // colour.
        return streak >= 100 ? 0xFFFF55 : streak >= 50 ? 0xFFAA00 : streak >= 30 ? 0x55FFFF : 0x55FF55;
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker tickCounter) {
        // A startedAt of 0 means nothing is showing. render sets it back to 0 when a pop ends.
        if (startedAt == 0) return;
        Minecraft client = Minecraft.getInstance();
        float progress = (System.nanoTime() - startedAt) / (float) length;
        // The pop ends once its time is up, or at once when there is no player.
        if (progress >= 1f || client.player == null) {
            startedAt = 0;
            return;
        }
        // A hidden HUD skips drawing but does not pause the clock, so the pop can run out unseen.
        if (client.gui.hud.isHidden()) return;
        // Size over time: a bouncing curve that grows, overshoots and settles.
        float pop = (float) Math.abs(Math.sin(Math.PI
            * (10.25f * progress * progress * progress * progress * progress - 24.95f * progress * progress * progress * progress + 25.5f * progress * progress * progress - 13.8f * progress * progress + 4f * progress)));
        // The size curve's polynomial adds up to 0 at progress 0 and to 1.0 at progress 1, so sin
        // gives 0 at both ends. The width swings through cos of up to 900 degrees, a flipping
        // look. The 0.06 floor keeps the text from collapsing to zero width.
        float spin = Math.max(0.06f, (float) Math.abs(Math.cos(Math.toRadians(900f * pop))));
        float tilt = (float) Math.toRadians(6d * Math.cos(progress * 8f));
        // Alpha stays at 255 until the last 15% of the time. At progress 0.925 it is 255 × 0.075 /
        // 0.15 ≈ 127.
        int alpha = (int) (255f * Math.min(1f, (1f - progress) / FADE_SHARE));

        Font font = client.font;
        int width = client.getWindow().getGuiScaledWidth();
        int height = client.getWindow().getGuiScaledHeight();
        // At pop 1 the number is 20% of the window height, and at pop 0 it is 22% of that. With a
        // height of 240 and a lineHeight of 9, that is about 5.3 and 1.2.
        float scale = (height * HEIGHT_SHARE / font.lineHeight) * (START_SIZE + (1f - START_SIZE) * pop);

        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(width / 2f, height * FROM_TOP);
        pose.rotate(tilt);
        pose.scale(spin * scale, scale);
        // The alpha goes in the top byte of the ARGB colour. The y offset keeps the number above
        // the origin so the word fits under it.
        g.centeredText(font, text, 0, -font.lineHeight + 1, (alpha << 24) | color);
        // the word under the number, at 0.3 of its size
        pose.scale(0.3f, 0.3f);
        if (!under.isEmpty()) {
            g.centeredText(font, under, 0, 1, (alpha << 24) | 0xFFFFFF);
        }
        pose.popMatrix();
    }
}
