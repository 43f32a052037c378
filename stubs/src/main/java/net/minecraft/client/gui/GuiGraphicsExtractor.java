// Stand-in for the game's GuiGraphicsExtractor: keeps the text it is asked to draw, in order, so
// that the start can print what a screen or the HUD shows; sprites and items are kept as their
// names in brackets. Nothing is rendered.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.cursor.CursorType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    /** One piece of text drawn, where its left edge landed. */
    public record Drawn(int x, int y, String text) {}

    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public Matrix3x2fStack pose() { return pose; }

    public void fill(int x0, int y0, int x1, int y1, int color) {}
    public void outline(int x, int y, int width, int height, int color) {}
    public void enableScissor(int x0, int y0, int x1, int y1) {}
    public void disableScissor() {}
    public void requestCursor(CursorType cursor) {}

    /** Sprites and items are not drawn; their names are kept in brackets where they land. */
    private void mark(String what, int x, int y) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(new Drawn(Math.round(at.x), Math.round(at.y), "[" + what + "]"));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        mark(sprite.getPath(), x, y);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        mark(sprite.getPath(), x, y);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int spriteWidth, int spriteHeight, int u, int v,
            int x, int y, int width, int height) {
        mark(sprite.getPath() + " " + width + "/" + spriteWidth, x, y);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) mark(stack.getItem().toString(), x, y);
    }

    /** The count and the durability bar: the bar's share of durability left, in tenths. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y, String count) {
        if (stack.isDamageableItem() && stack.isDamaged())
            mark("bar " + Math.round(10.0 * (stack.getMaxDamage() - stack.getDamageValue()) / stack.getMaxDamage()) + "/10", x, y + 13);
        if (count != null && !count.isEmpty()) text(font, count, x + 17 - font.width(count), y + 9, -1, true);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty()) return;
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(new Drawn(Math.round(at.x), Math.round(at.y), text));
    }

    public void text(Font font, String text, int x, int y, int color) { text(font, text, x, y, color, true); }
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }
    public void text(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color) {
        StringBuilder s = new StringBuilder();
        text.accept((at, style, cp) -> {
            s.appendCodePoint(cp);
            return true;
        });
        text(font, s.toString(), x, y, color, true);
    }
    public void centeredText(Font font, String text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color); }
    public void centeredText(Font font, Component text, int x, int y, int color) { centeredText(font, text.getString(), x, y, color); }
}
