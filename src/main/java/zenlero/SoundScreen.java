/*
 * Shows a non-pausing list of every sound SoundWatch has heard, newest first. Each row has a level
 * bar for instances still playing, the sound's source and its play count, and a left click on a
 * row toggles that sound's mute. Every frame calls SoundWatch.watched() before reading the list,
 * which keeps SoundWatch tracking live instances only while this screen draws. Clicks index into
 * the list stored by the last frame, using the scroll offset clamped there, so a click hits the
 * row that was drawn. The bottom buttons mute or unmute everything, clear the history, toggle CSV
 * recording and return to the parent screen.
 */
package zenlero;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class SoundScreen extends Screen {
    /**
     * Row height in pixels; each row's background is drawn one pixel shorter to leave a gap.
     */
    private static final int ROW = 11;
    private static final int TOP = 22;
    /**
     * Index of the first visible row. Wheel turns may push it out of range; the next frame clamps
     * it.
     */
    private int scroll;
    private Button record;
    /**
     * Snapshot from the last frame, which mouseClicked reads so that a click maps to the row the
     * user saw.
     */
    private List<SoundWatch.Heard> shown = List.of();

    /** The screen Escape and Done go back to; null is the game. */
    private final Screen parent;

    public SoundScreen(Screen parent) {
        super(Component.literal("ZenleRo sounds"));
        this.parent = parent;
    }

    /**
     * Whole rows that fit between TOP and the 28 pixels kept for the button bar, with a minimum of
     * one. For example, height 240 gives (240 - 22 - 28) / 11 = 17 rows.
     */
    private int rows() {
        return Math.max(1, (height - TOP - 28) / ROW);
    }

    @Override
    protected void init() {
        // Five equal buttons are centred in one row, each at most 84 wide with 4-pixel gaps. For
        // example, width 480 gives w = min(84, 88) = 84 and x = (480 - 88 * 5) / 2 = 20.
        int y = height - 22;
        int w = Math.min(84, (width - 20) / 5 - 4);
        int x = (width - (w + 4) * 5) / 2;
        addRenderableWidget(
                Button.builder(Component.literal("Mute all"), b -> SoundWatch.muteAll()).bounds(x, y, w, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Unmute all"), b -> SoundWatch.unmuteAll())
                .bounds(x + w + 4, y, w, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Clear list"), b -> {
            SoundWatch.clear();
            // The list is now empty, so the view restarts at the top.
            scroll = 0;
        }).bounds(x + (w + 4) * 2, y, w, 18).build());
        record = addRenderableWidget(Button.builder(Component.literal(recordText()), b -> {
            // SoundWatch.started reads this flag. The label is relabelled here because it was
            // fixed when the button was built.
            SoundWatch.recording = !SoundWatch.recording;
            b.setMessage(Component.literal(recordText()));
        }).bounds(x + (w + 4) * 3, y, w, 18).build());
        addRenderableWidget(
                Button.builder(Component.literal("Done"), b -> onClose()).bounds(x + (w + 4) * 4, y, w, 18).build());
    }

    private static String recordText() {
        return SoundWatch.recording ? "Recording" : "Record";
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, "Click a sound to mute it \u00b7 bars show what's playing now"
                + (SoundWatch.mutedCount() > 0 ? " \u00b7 " + SoundWatch.mutedCount() + " muted" : ""), width / 2, 8,
                0xFFAAAAAA);
        // SoundWatch.tick tracks playing instances only within a second of the last call, so
        // closing this screen stops the tracking.
        SoundWatch.watched();
        shown = SoundWatch.heard();
        // Keeps scroll in [0, size - rows]. For example, 30 sounds with 17 rows allow at most 13.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, shown.size() - rows())));
        int left = 8;
        int right = width - 8;
        int bar = 40;
        for (int i = scroll; i < Math.min(shown.size(), scroll + rows()); i++) {
            SoundWatch.Heard entry = shown.get(i);
            int y = TOP + (i - scroll) * ROW;
            boolean muted = SoundWatch.muted(entry.id);
            boolean hover = mouseX >= left && mouseX < right && mouseY >= y && mouseY < y + ROW;
            graphics.fill(left, y, right, y + ROW - 1, hover ? 0x60FFFFFF : 0x60000000);
            if (entry.playing > 0) {
                // Scales volume from 60% with one playing instance up to 100% with four or more,
                // capped at 1. For example, volume 0.5 with 2 playing gives 0.5 * 0.8 = 0.4, so
                // the bar is 16 of 40 pixels.
                float level = Math.min(1f, entry.volume * (0.6f + 0.4f * Math.min(4, entry.playing) / 4f));
                graphics.fill(left + 1, y + 2, left + 1 + Math.round(bar * level), y + ROW - 3,
                        muted ? 0xFF885555 : 0xFF55FF55);
            }
            // Name colour: red if muted, else green if playing, else white.
            graphics.text(font, (muted ? "§c" : entry.playing > 0 ? "§a" : "§f") + entry.id, left + bar + 5, y + 1,
                    0xFFFFFFFF);
            String meta = (muted ? "§cmuted §7" : "§7") + entry.source + " · " + entry.plays + "x";
            graphics.text(font, meta, right - font.width(meta) - 2, y + 1, 0xFFFFFFFF);
        }
        if (shown.isEmpty()) {
            graphics.centeredText(font, "Nothing yet: play something", width / 2, TOP + 4, 0xFFAAAAAA);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // Only a left click toggles a mute. Other clicks fall through to the buttons.
        if (click.button() == 0 && click.y() >= TOP && click.y() < TOP + rows() * ROW
                && click.x() >= 8 && click.x() < width - 8) {
            // The bounds check above guarantees click.y() >= TOP, so i is never below scroll.
            int i = scroll + (int) ((click.y() - TOP) / ROW);
            if (i < shown.size()) {
                SoundWatch.toggleMute(shown.get(i).id);
                return true;
            }
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Moves one row per notch with no bound here; rendering clamps it.
        scroll -= (int) Math.signum(scrollY);
        return true;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
