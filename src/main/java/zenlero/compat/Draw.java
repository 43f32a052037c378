/*
 * Wraps the client's text, rectangle, matrix and item drawing calls behind short static methods,
 * so GUI code needs only coordinates, colors and strings. All text methods go through the client's
 * one font renderer reached from Minecraft.func_71410_x(). fill and item finish by passing 1,1,1,1
 * to GlStateManager.func_179131_c. push and pop, and seeThroughStart and seeThroughEnd, are meant
 * to be called as pairs around the draws they affect.
 */
package zenlero.compat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

/** Thin shims for the client-rendering helpers used elsewhere. */
public final class Draw {
    private Draw() {}

    private static final Gui HELPER = new Gui();
    private static final ResourceLocation INVENTORY = new ResourceLocation("textures/gui/container/inventory.png");

    /**
     * Returns early when the rectangle is empty or inverted, e.g. x0=5, x1=5. outline relies on
     * the far edges x1 and y1 being exclusive.
     */
    public static void fill(int x0, int y0, int x1, int y1, int color) { if (x1 <= x0 || y1 <= y0) return; Gui.func_73734_a(x0, y0, x1, y1, color); GlStateManager.func_179131_c(1f, 1f, 1f, 1f); }

    /**
     * Four one-pixel strips: top and bottom span the full width, while the sides cover only the
     * rows between them, so no corner is painted twice; with h=4 the sides cover rows y+1 and y+2.
     * With h=1 the bottom strip repeats the top and both sides hit fill's empty check.
     */
    public static void outline(int x, int y, int w, int h, int color) { fill(x, y, x + w, y + 1, color); fill(x, y + h - 1, x + w, y + h, color); fill(x, y + 1, x + 1, y + h - 1, color); fill(x + w - 1, y + 1, x + w, y + h - 1, color); }

    public static void text(String text, float x, float y, int color, boolean shadow) { Minecraft.func_71410_x().field_71466_p.func_175065_a(text, x, y, color, shadow); }
    public static void text(String text, float x, float y, int color) { text(text, x, y, color, true); }
    /**
     * Shifts x left by half the measured width, so a 40-pixel string centered at x=100 starts at
     * 80.
     */
    public static void centered(String text, float x, float y, int color, boolean shadow) { text(text, x - width(text) / 2f, y, color, shadow); }
    public static int width(String text) { return Minecraft.func_71410_x().field_71466_p.func_78256_a(text); }
    public static String trim(String text, int width) { return Minecraft.func_71410_x().field_71466_p.func_78269_a(text, width); }
    public static List<String> wrap(String text, int width) { return Minecraft.func_71410_x().field_71466_p.func_78271_c(text, width); }

    public static void push() { GlStateManager.func_179094_E(); }
    public static void pop() { GlStateManager.func_179121_F(); }
    public static void translate(float x, float y) { GlStateManager.func_179109_b(x, y, 0f); }
    /**
     * Scales x and y by the same factor and leaves z at 1.
     */
    public static void scale(float s) { GlStateManager.func_179152_a(s, s, 1f); }

    /** Paints one ItemStack icon with its overlay at the given GUI position. */
    public static void item(ItemStack item, int x, int y) {
        // A null stack draws nothing and leaves the GL state untouched.
        if (item == null) return;
        Minecraft mc = Minecraft.func_71410_x();
        GlStateManager.func_179091_B();
        RenderHelper.func_74520_c();
        mc.func_175599_af().func_180450_b(item, x, y);
        // Runs after the icon call, so the overlay is painted over the icon.
        mc.func_175599_af().func_180453_a(mc.field_71466_p, item, x, y, "");
        RenderHelper.func_74518_a();
        GlStateManager.func_179101_C();
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    }

    public static void effectIcon(int icon, int x, int y) {
        Minecraft mc = Minecraft.func_71410_x();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        GlStateManager.func_179147_l();
        mc.func_110434_K().func_110577_a(INVENTORY);
        // Icons sit in an 8-column grid of 18-pixel cells whose first row starts 198 pixels down
        // the inventory texture; icon 10 reads u=(10%8)*18=36 and v=198+(10/8)*18=216.
        HELPER.func_73729_b(x, y, (icon % 8) * 18, 198 + (icon / 8) * 18, 18, 18);
    }

    /**
     * Applies alpha to the draws that follow; seeThroughEnd resets the color to 1,1,1,1 and the
     * second argument of func_179092_a from 1/255 back to .1.
     */
    public static void seeThroughStart(float alpha) {
        GlStateManager.func_179131_c(1f, 1f, 1f, alpha);
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(770, 771);
        GlStateManager.func_179092_a(516, 1f / 255f);
    }

    public static void seeThroughEnd() {
        GlStateManager.func_179084_k();
        GlStateManager.func_179092_a(516, .1f);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    }
}
