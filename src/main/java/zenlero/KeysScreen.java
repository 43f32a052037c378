/*
 * Shows each key mapping in Keys.ALL as one row: its translated name on the left, then a rebind
 * button, a None button and a Reset button. Clicking rebind stores the mapping in waiting and
 * rebuilds the widgets so that button shows a prompt. keyPressed then routes the next press
 * through set(), which stores the key, saves the options, clears waiting and rebuilds. init()
 * stores the row geometry in fields so extractRenderState can draw each name level with its
 * buttons.
 */
package zenlero;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import zenlero.arena.Arena;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** The controls we rebind, as rows: name, the key it's on, None, Reset. */
public final class KeysScreen extends Screen {

    /**
     * ARGB colours: opaque white for labels, opaque red for a key that clashes.
     */
    static final int WHITE = 0xFFFFFFFF, GRAY = 0xFFAAAAAA, RED = 0xFFFF5555;

    private final Screen parent;
    private KeyMapping waiting; // the key capturing the next press, and its button's label
    private int x0, nameW, gap, h, top; // geometry, computed in init()

    public KeysScreen(Screen parent) {
        super(Component.literal("ZenleRo keys"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Size the rows to the window and center the whole block, so the name and its buttons
        // read as one unit.
        var keys = Keys.ALL;
        top = 24;
        // The row step shares the free height between the keys and is held between 12 and 24. For
        // example, height 240 with eight keys gives (240 - 24 - 32) / 8 = 23.
        gap = Math.max(12, Math.min(24, (height - top - 32) / keys.size()));
        // Buttons are at most 20 tall and always 2 shorter than the step, so rows never touch.
        h = Math.min(20, gap - 2);
        int block = Math.min(width - 20, 420);
        int bw = 80, sw = 44;
        x0 = (width - block) / 2;
        // The three buttons and their gaps take 80 + 88 + 12 = 180, and the name column gets the
        // rest. At width 320, block is 300 and nameW is 120, so the Reset button ends exactly at
        // x0 + block.
        nameW = block - bw - 2 * sw - 12;
        int y = top;
        for (var km : keys) {
            int c = x0 + nameW + 4;
            String clash = usedBy(km);
            // While this mapping is waiting, its button shows the prompt instead of the key name.
            var rebind = addRenderableWidget(Button.builder(km == waiting
                    ? Component.literal("> press a key <")
                    : Component.literal(Keys.name(km)).withColor(clash != null ? RED : WHITE),
                b -> { waiting = km; rebuildWidgets(); })
                .bounds(c, y, bw, h).build());
            if (clash != null)
                rebind.setTooltip(Tooltip.create(Component.literal(
                    "Also used by " + clash + ". Both happen when you press it.")));
            var off = addRenderableWidget(Button.builder(Component.literal("None"),
                b -> set(km, InputConstants.UNKNOWN)).bounds(c + bw + 4, y, sw, h).build());
            // None is greyed out when the mapping is already unbound, and Reset is greyed out when
            // it is already on its default key.
            off.active = !km.isUnbound();
            off.setTooltip(Tooltip.create(Component.literal(
                "No key: this does nothing until you give it one.")));
            var back = addRenderableWidget(Button.builder(Component.literal("Reset"),
                b -> set(km, km.getDefaultKey())).bounds(c + bw + sw + 8, y, sw, h).build());
            back.active = !km.isDefault();
            y += gap;
        }

        int b = Math.min(100, (width - 30) / 2);
        addRenderableWidget(Button.builder(Component.literal("All controls"),
            btn -> minecraft.gui.setScreen(new KeyBindsScreen(this, minecraft.options)))
            .bounds(width / 2 - b - 5, height - 26, b, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), btn -> onClose())
            .bounds(width / 2 + 5, height - 26, b, 20).build());
    }

    /** The name of the other binding firing on the same keys, or null if there is none. */
    private String usedBy(KeyMapping km) {
        // An unbound mapping never reports a clash.
        if (km.isUnbound()) return null;
        for (var other : minecraft.options.keyMappings)
            if (other != km && other.same(km)) return Component.translatable(other.getName()).getString();
        return null;
    }

    private void set(KeyMapping km, InputConstants.Key key) {
        km.setKey(key);
        // The static key-to-mapping lookup is rebuilt so the new key takes effect at once.
        KeyMapping.resetMapping();
        minecraft.options.save();
        waiting = null;
        rebuildWidgets();
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // When nothing is waiting, the key goes to normal screen handling, where Escape closes the
        // screen.
        if (waiting == null) return super.keyPressed(e);
        if (e.isEscape()) { waiting = null; rebuildWidgets(); }
        else set(waiting, InputConstants.getKey(e)); // Escape stays the way out, so it can't be rebound
        // While waiting, every key is consumed, so Escape only cancels the capture and doesn't
        // close the screen.
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, title, width / 2, 8, WHITE);
        int y = top;
        for (var km : Keys.ALL) {
            // Names are cut to nameW so they never run into the buttons.
            g.text(font, font.plainSubstrByWidth(Component.translatable(km.getName()).getString(), nameW),
                x0, y + (h - 8) / 2, km == waiting ? 0xFFFFFF55 : WHITE);
            y += gap;
        }
    }

    @Override
    public void onClose() { minecraft.gui.setScreen(parent); }

    @Override
    public boolean isPauseScreen() { return Arena.active(); }
}
