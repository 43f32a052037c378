package zenlero.client;

import com.mojang.blaze3d.platform.cursor.CursorType;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import zenlero.Config;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Drag-to-reposition screen for the info HUD elements.
 * <p>
 * Every element is drawn here as the live HUD draws it, enabled and disabled alike.
 * Dragging a box moves it, dragging an edge or corner resizes it, scrolling over it
 * steps its scale, and right-clicking it hides or shows it. See {@code HudLayout}.
 */
public final class HudEditorScreen extends Screen {

    /** Pixels within which a dragged box snaps to the screen edges and center. */
    private static final int SNAP = 4;
    /** Pixels outside a module's box that still count as a hit: the resize zone. */
    private static final float GRAB = 3;
    /**
     * Bit flags that combine for corners, e.g. LEFT | TOP = 5 for the top-left corner.
     */
    private static final int LEFT = 1, RIGHT = 2, TOP = 4, BOTTOM = 8;

    private static final int OUTLINE = 0xC0FFFFFF;
    private static final int HOVER = 0xFFFFFFFF;
    private static final int DRAG = 0xFFFFE060;
    private static final int GUIDE = 0xA055FFFF;
    /** Tint laid over a module that is off, so it can still be located here. */
    private static final int HIDDEN = 0xB0000000;

    private final Screen parent;
    /** Each element's on-screen rect as {x, y, w, h}, recomputed every frame. */
    private final Map<InfoHud.Box, float[]> rects = new EnumMap<>(InfoHud.Box.class);

    // state for MOVING a module
    private InfoHud.Box dragging;
    /**
     * Cursor offset inside the box at grab time, so the box doesn't jump to the cursor.
     */
    private float grabX, grabY;
    private float dragX, dragY;
    /**
     * -1 means no guide line is shown on that axis.
     */
    private float guideX = -1, guideY = -1;

    // state for RESIZING a module: the edges being pulled, the rect and scale at grab time,
    // the cursor position at grab time, and the live preview position and scale.
    private InfoHud.Box resizing;
    private int edges;
    private float[] start;
    private float startScale;
    private float downX, downY;
    private float resizeX, resizeY, resizeScale;

    public HudEditorScreen(Screen parent) {
        super(Component.literal("Edit HUD"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int y = 6;
        int cx = width / 2;
        addRenderableWidget(Button.builder(Component.literal("Reset"), b -> {
            HudLayout.reset();
            Config.save();
        }).bounds(cx - 102, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(cx + 2, y, 100, 20).build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float tickDelta) {
        // Dim the world so the HUD layout reads clearly.
        g.fill(0, 0, width, height, 0x30000000);
        // Faint center crosshair to help line things up.
        g.fill(width / 2, 0, width / 2 + 1, height, 0x18FFFFFF);
        g.fill(0, height / 2, width, height / 2 + 1, 0x18FFFFFF);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float tickDelta) {
        ClientMods cfg = ClientMods.get();
        InfoHud.Box active = dragging != null ? dragging : resizing;
        // While moving or resizing, the hover stays on the box being changed.
        InfoHud.Box hover = active != null ? active : boxAt(mouseX, mouseY);
        // The edges a drag would pull: fixed for the resize in progress, and shown as
        // they appear under a plain hover.
        int mask = resizing != null ? edges
                : hover != null && dragging == null ? edgesAt(hover, mouseX, mouseY) : 0;

        // Cleared first so a box that stopped drawing leaves no stale hit area.
        rects.clear();
        for (InfoHud.Box box : InfoHud.Box.values()) {
            InfoHud.Drawn d = box.content(minecraft, true); // draw everything in the editor
            if (d == null) continue;
            float[] r;
            if (box == active) {
                // Draw the box being moved or resized at its preview position and scale.
                float scale = box == resizing ? resizeScale : HudLayout.clampScale(HudLayout.get(box.id).scale);
                float bx = box == resizing ? resizeX : dragX, by = box == resizing ? resizeY : dragY;
                g.pose().pushMatrix();
                g.pose().translate(bx, by);
                g.pose().scale(scale, scale);
                d.draw(g, font);
                g.pose().popMatrix();
                r = new float[] {bx, by, d.w() * scale, d.h() * scale};
            } else {
                r = InfoHud.draw(g, font, box, d, width, height);
            }
            rects.put(box, r);
            // Position floored and size ceiled, so the integer outline covers the whole fractional
            // rect.
            int x = (int) Math.floor(r[0]), y = (int) Math.floor(r[1]);
            int w = (int) Math.ceil(r[2]), h = (int) Math.ceil(r[3]);
            if (!box.enabled(cfg)) {
                // Placed but currently hidden: tint what is drawn there so it can still
                // be located.
                g.fill(x, y, x + w, y + h, HIDDEN);
                g.centeredText(font, "hidden", x + w / 2, y + (h - 8) / 2, 0xFFAAAAAA);
            }
            // A one pixel pad on every side keeps the outline clear of the text it frames.
            int out = box == active ? DRAG : box == hover ? HOVER : 0x40FFFFFF;
            g.outline(x - 1, y - 1, w + 2, h + 2, out);
            if (box == hover && dragging == null) handles(g, x - 1, y - 1, w + 2, h + 2, mask);
        }

        // Alignment guides while dragging.
        if (dragging != null) {
            if (guideX >= 0) g.fill((int) guideX, 0, (int) guideX + 1, height, GUIDE);
            if (guideY >= 0) g.fill(0, (int) guideY, width, (int) guideY + 1, GUIDE);
        }

        // Drawn after the boxes, so the buttons stay on top of any module under them.
        super.extractRenderState(g, mouseX, mouseY, tickDelta);

        String hint = "Drag to move \u00b7 drag an edge or corner to resize \u00b7 right-click: hide/show";
        g.fill(width / 2 - font.width(hint) / 2 - 3, 30, width / 2 + font.width(hint) / 2 + 3, 42, 0x90000000);
        g.centeredText(font, hint, width / 2, 32, 0xFFFFFFFF);

        // The name and size of whatever the cursor is on.
        if (hover != null) {
            float[] r = rects.get(hover);
            if (r != null) {
                float scale = hover == resizing ? resizeScale : HudLayout.clampScale(HudLayout.get(hover.id).scale);
                String info = hover.label + " \u00b7 " + scaleText(scale) + "x" + (hover.enabled(cfg) ? "" : " \u00b7 hidden");
                // The label goes above the box when there are more than 12 px of room, otherwise
                // below it.
                int ty = r[1] > 12 ? (int) r[1] - 11 : (int) (r[1] + r[3]) + 3;
                int tx = (int) Math.max(2, Math.min(width - font.width(info) - 2, r[0]));
                g.fill(tx - 2, ty - 2, tx + font.width(info) + 2, ty + 9, 0xC0000000);
                g.text(font, info, tx, ty, DRAG, false);
            }
        }

        CursorType cursor = cursorFor(mask);
        if (cursor != null) g.requestCursor(cursor);
    }

    /** The scale with two decimals, trailing zeros and a trailing dot removed. */
    static String scaleText(float scale) {
        // E.g. 1.50 gives "1.5" and 2.00 gives "2"; %.2f always has a dot, so only fraction zeros
        // are stripped.
        return String.format(Locale.ROOT, "%.2f", scale).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /** The resize cursor an edge set calls for, or none when it pulls nothing. */
    private static CursorType cursorFor(int mask) {
        boolean x = (mask & (LEFT | RIGHT)) != 0, y = (mask & (TOP | BOTTOM)) != 0;
        if (x && y) return CursorTypes.RESIZE_ALL;
        if (x) return CursorTypes.RESIZE_EW;
        if (y) return CursorTypes.RESIZE_NS;
        return null;
    }

    /** A 3px handle on each edge and corner of the hovered box, highlighted where it is live. */
    private static void handles(GuiGraphicsExtractor g, int x, int y, int w, int h, int mask) {
        int midX = x + w / 2, farX = x + w - 1, midY = y + h / 2, farY = y + h - 1;
        int[] xs = {x, midX, farX}, ys = {y, midY, farY};
        int[] xm = {LEFT, 0, RIGHT}, ym = {TOP, 0, BOTTOM};
        for (int ix = 0; ix < 3; ix++) {
            for (int iy = 0; iy < 3; iy++) {
                if (ix == 1 && iy == 1) continue;
                // A handle lights up only when the pulled edges are exactly its own, so a corner
                // needs both bits.
                boolean live = (xm[ix] | ym[iy]) == mask;
                g.fill(xs[ix] - 1, ys[iy] - 1, xs[ix] + 2, ys[iy] + 2, live ? DRAG : HOVER);
            }
        }
    }

    /** Topmost module whose edges or rect contain the point, or null (the world underneath). */
    private InfoHud.Box boxAt(double mx, double my) {
        InfoHud.Box[] all = InfoHud.Box.values();
        // Edge and resize zones, which reach GRAB outside a box, win over any box's interior.
        for (int i = all.length - 1; i >= 0; i--) { // last rendered = drawn on top
            float[] r = rects.get(all[i]);
            if (r != null && edgesAt(all[i], mx, my) != 0) return all[i];
        }
        for (int i = all.length - 1; i >= 0; i--) {
            float[] r = rects.get(all[i]);
            // Half-open: the right and bottom pixel rows count as outside.
            if (r != null && mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) return all[i];
        }
        return null;
    }

    /**
     * The edges a point grabs on a box: any point within GRAB of the border, so a corner
     * pulls both. The band inside each edge is at most a quarter of the side, so a thin
     * module keeps a middle to move by instead of becoming all edge.
     */
    int edgesAt(InfoHud.Box box, double mx, double my) {
        float[] r = rects.get(box);
        if (r == null) return 0;
        float x1 = r[0], y1 = r[1], x2 = r[0] + r[2], y2 = r[1] + r[3];
        if (mx < x1 - GRAB || mx > x2 + GRAB || my < y1 - GRAB || my > y2 + GRAB) return 0;
        // E.g. a 6 px tall box gets a 1.5 px band, leaving its middle free for moving.
        float bx = Math.min(GRAB, r[2] / 4), by = Math.min(GRAB, r[3] / 4);
        int mask = 0;
        // With the band at most a quarter of the side, LEFT and RIGHT (or TOP and BOTTOM) are
        // never both set.
        if (mx <= x1 + bx) mask |= LEFT; else if (mx >= x2 - bx) mask |= RIGHT;
        if (my <= y1 + by) mask |= TOP; else if (my >= y2 - by) mask |= BOTTOM;
        return mask;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Buttons get the click first.
        if (super.mouseClicked(click, doubled)) return true;
        InfoHud.Box b = boxAt(click.x(), click.y());
        if (b == null) return false;
        if (click.button() == 0) { // left: grab to move, the edge or corner grabbed to resize
            float[] r = rects.get(b);
            int mask = edgesAt(b, click.x(), click.y());
            if (mask != 0) {
                startResize(b, mask, (float) click.x(), (float) click.y());
                return true;
            }
            dragging = b;
            grabX = (float) click.x() - r[0];
            grabY = (float) click.y() - r[1];
            // Seeded with the current spot, so a click without movement drops the box where it
            // was.
            dragX = r[0];
            dragY = r[1];
            return true;
        }
        if (click.button() == 1) { // right: toggle the element's HUD component
            ClientMods cfg = ClientMods.get();
            b.setEnabled(cfg, !b.enabled(cfg));
            Config.save();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        if (resizing != null) {
            resizeTo((float) click.x(), (float) click.y());
            return true;
        }
        if (dragging == null) return super.mouseDragged(click, offsetX, offsetY);
        moveTo(dragging, (float) click.x() - grabX, (float) click.y() - grabY);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if (resizing != null) {
            endResize();
            return true;
        }
        if (dragging == null) return super.mouseReleased(click);
        drop();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta, double vertical) {
        InfoHud.Box b = boxAt(mx, my);
        // Scrolling is ignored during an edge resize, so the two can't fight over the scale.
        if (b != null && vertical != 0 && resizing == null) {
            resize(b, vertical > 0 ? 0.1F : -0.1F);
            return true;
        }
        return super.mouseScrolled(mx, my, delta, vertical);
    }

    /**
     * Moves a module to a point on the screen, snapping its edges and center to the screen
     * edges and center within {@link #SNAP} pixels, and keeping it on screen.
     */
    void moveTo(InfoHud.Box box, float x, float y) {
        float[] r = rects.get(box);
        if (r == null) return;
        float w = r[2], h = r[3];
        guideX = guideY = -1;
        // Checked in order left edge, right edge, center; only the first match snaps. E.g. x = 3
        // snaps to 0.
        if (Math.abs(x) <= SNAP) {
            x = 0;
            guideX = 0;
        } else if (Math.abs(x + w - width) <= SNAP) {
            x = width - w;
            // width - 1, so the guide is drawn on the last visible column.
            guideX = width - 1;
        } else if (Math.abs(x + w / 2 - width / 2.0F) <= SNAP) {
            x = width / 2.0F - w / 2;
            guideX = width / 2.0F;
        }
        if (Math.abs(y) <= SNAP) {
            y = 0;
            guideY = 0;
        } else if (Math.abs(y + h - height) <= SNAP) {
            y = height - h;
            guideY = height - 1;
        } else if (Math.abs(y + h / 2 - height / 2.0F) <= SNAP) {
            y = height / 2.0F - h / 2;
            guideY = height / 2.0F;
        }
        // Clamped after snapping; a box wider than the screen ends up at 0.
        dragX = Math.max(0, Math.min(width - w, x));
        dragY = Math.max(0, Math.min(height - h, y));
        dragging = box;
    }

    /** Saves a dropped module's new position. */
    void drop() {
        float[] r = rects.get(dragging);
        if (r != null) {
            HudLayout.Pos next = HudLayout.fromRect(dragX, dragY, r[2], r[3],
                    HudLayout.get(dragging.id).scale, width, height);
            HudLayout.set(dragging.id, next);
            Config.save();
        }
        dragging = null;
        guideX = guideY = -1;
    }

    /**
     * Starts resizing by the grabbed edges, remembering the rect, the scale and the cursor
     * position at grab time. The drawable's unit size is the rect over the scale.
     */
    void startResize(InfoHud.Box box, int mask, float mx, float my) {
        float[] r = rects.get(box);
        if (r == null) return;
        resizing = box;
        edges = mask;
        // Cloned, because the rect array stored for this box is replaced every frame.
        start = r.clone();
        startScale = HudLayout.clampScale(HudLayout.get(box.id).scale);
        downX = mx;
        downY = my;
        resizeX = r[0];
        resizeY = r[1];
        resizeScale = startScale;
    }

    /**
     * Derives the scale from how far the grabbed edge has moved: a side stretch is the new
     * length over the unit length, and a corner blends the two. The scale is limited so the
     * rect stays on screen, clamped to 0.5..3 and rounded down to a whole step.
     */
    void resizeTo(float mx, float my) {
        if (resizing == null) return;
        // E.g. a 60x20 rect at scale 2 has a 30x10 unit size.
        float unitW = start[2] / startScale, unitH = start[3] / startScale;
        boolean x = (edges & (LEFT | RIGHT)) != 0, y = (edges & (TOP | BOTTOM)) != 0;
        // The grabbed edge follows the cursor; clamping happens on the scale, not here.
        float w = start[2] + ((edges & LEFT) != 0 ? downX - mx : (edges & RIGHT) != 0 ? mx - downX : 0);
        float h = start[3] + ((edges & TOP) != 0 ? downY - my : (edges & BOTTOM) != 0 ? my - downY : 0);
        // For a corner, this is the scale that best fits both sides by least squares: unit 30x10
        // pulled to 75x20 gives (2250 + 200) / (900 + 100) = 2.45.
        float raw = x && y ? (w * unitW + h * unitH) / (unitW * unitW + unitH * unitH)
                : x ? w / unitW : h / unitH;
        // Both axes are limited even when only one edge is pulled, so the rect fits between its
        // pinned edges and the screen edges. E.g. unit width 30 at x = 200 on a 320 wide screen
        // allows at most 4.
        float grow = Math.min(raw, Math.min(
                ((edges & LEFT) != 0 ? start[0] + start[2] : width - start[0]) / unitW,
                ((edges & TOP) != 0 ? start[1] + start[3] : height - start[1]) / unitH));
        // The 1e-3 keeps a float that falls just short of a step boundary from being floored one
        // step too low.
        float scale = HudLayout.clampScale(
                (float) Math.floor(Math.max(HudLayout.MIN_SCALE, Math.min(HudLayout.MAX_SCALE, grow)) * HudLayout.STEPS + 1e-3)
                        / HudLayout.STEPS);
        resizeScale = scale;
        // Keep the rect hanging from its pinned edges, so the preview reads where the save lands.
        resizeX = (edges & LEFT) != 0 ? start[0] + start[2] - unitW * scale : start[0];
        resizeY = (edges & TOP) != 0 ? start[1] + start[3] - unitH * scale : start[1];
    }

    /** Saves a resize: the previewed position and scale. */
    void endResize() {
        if (resizing != null && start != null) {
            float unitW = start[2] / startScale, unitH = start[3] / startScale;
            // The size is rebuilt from the unit size times the chosen scale, so it matches the
            // preview rather than the cursor.
            HudLayout.Pos next = HudLayout.fromRect(resizeX, resizeY, unitW * resizeScale, unitH * resizeScale,
                    resizeScale, width, height);
            HudLayout.set(resizing.id, next);
            Config.save();
        }
        resizing = null;
        start = null;
    }

    /** Changes a module's scale by the given amount. */
    void resize(InfoHud.Box box, float amount) {
        HudLayout.Pos pos = HudLayout.get(box.id).copy();
        pos.scale = HudLayout.clampScale(pos.scale + amount);
        HudLayout.set(box.id, pos);
        Config.save();
    }

    float[] rectOf(InfoHud.Box box) {
        return rects.get(box);
    }

    @Override
    public void onClose() {
        // Never strand a module mid-grab if the screen closes under the cursor.
        if (dragging != null) drop();
        if (resizing != null) endResize();
        // Saves even when nothing was grabbed, so toggles and scroll steps are on disk when the
        // screen closes.
        Config.save();
        minecraft.gui.setScreen(parent);
    }
}
