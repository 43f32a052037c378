package zenlero.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.joml.Matrix3x2fStack;

/**
 * The instruction line for the settings screens: left click raises a setting, right click
 * lowers it. Drawn small and in grey.
 */
public final class ClickHint {

    private ClickHint() {
    }

    /** The sentence itself, for the settings status line. */
    public static final String TEXT = "Left click a setting to raise it, right click to lower it";

    /** Draw the hint centred at ({@code cx}, {@code y}) at three-quarter scale. */
    public static void draw(GuiGraphicsExtractor g, Font font, int cx, int y) {
        // The push and pop pair keeps the translate and scale from reaching later drawing.
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(cx, y);
        pose.scale(0.75f, 0.75f);
        // Drawn at the origin after the translate, so the scaled text centres on cx.
        g.centeredText(font, TEXT, 0, 0, 0xFFAAAAAA);
        pose.popMatrix();
    }

    /** Whether the screen on top is one of ZenleRo's own, judged by its class name. */
    public static boolean zenleroScreen() {
        Screen screen = Minecraft.getInstance().gui.screen();
        // Any class in the zenlero package or its subpackages counts. Returns false when no screen
        // is open.
        return screen != null && screen.getClass().getName().startsWith("zenlero.");
    }
}
