/*
 * Shows either a paged list of tracks, each with Play and Edit, or a grid editor for one track,
 * chosen by whether editing is null. build() clears every widget and adds them again for the
 * current mode, so each button, label and active flag is recreated from the fields after each
 * change. Edit works on a copy and New track on a fresh one. Play gives the arena drill a copy of
 * the track, and Save hands the edited track to Track.save. In the editor, typing and backspace
 * rename the track, and closing goes back to the list, which init reloads.
 */
package zenlero.beat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zenlero.Commands;
import zenlero.arena.Arena;
import zenlero.arena.BeatDrill;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * The beat drill's screen: the tracks in the tracks folder, each to play or edit, and the track
 * editor, a grid of lanes across and beat steps down where a click places or removes a note.
 */
public final class BeatScreen extends Screen {
    /**
     * List layout: a row's height, the first row's y, and the width of the Play and Edit buttons.
     */
    private static final int ROW = 22;
    private static final int TOP = 28;
    private static final int BW = 44;
    /** The editor's grid: where it starts, a step's height, the beat labels' width. */
    private static final int GRID_TOP = 72;
    private static final int STEP_H = 13;
    private static final int LABEL_W = 52;
    /**
     * charTyped accepts no more characters once the name is this long.
     */
    private static final int NAME_MAX = 32;

    private final Screen parent;
    private List<Track> tracks = new ArrayList<>();
    /**
     * Clamped by list() on each rebuild, so it stays valid if the track count shrinks.
     */
    private int page;
    /** The track in the editor, a copy until saved; null shows the list. */
    private Track editing;
    /** The first grid step shown. */
    private int top;
    /** What a new note gets. */
    private String sound = "harp";
    /**
     * Kept in 0..24 by the editor's - and + buttons.
     */
    private int pitch = 12;

    public BeatScreen(Screen parent) {
        super(Component.literal("Beat drill"));
        this.parent = parent;
    }

    /** /zenlero beat opens the track list, /zenlero beat editor the editor on a new track. */
    public static void command(Minecraft mc, String[] args) {
        BeatScreen screen = new BeatScreen(null);
        // Any first word but "editor" gets the usage line. Exactly "editor" opens a new track, and
        // later words are ignored.
        if (args.length > 0 && !args[0].equals("editor")) {
            Commands.say(mc, "§bZenleRo§r: /zenlero beat or /zenlero beat editor.");
            return;
        }
        if (args.length > 0) screen.editing = new Track();
        mc.gui.setScreen(screen);
    }

    private Button button(String text, int x, int y, int w, int h, Button.OnPress press) {
        return addRenderableWidget(Button.builder(Component.literal(text), press).bounds(x, y, w, h).build());
    }

    @Override
    protected void init() {
        // Tracks reload only in list mode. editing is left alone, so running init again keeps the
        // editor's unsaved copy.
        if (editing == null) tracks = Track.loadAll();
        build();
    }

    private void build() {
        clearWidgets();
        if (editing == null) list();
        else editor();
    }

    // ---- the list ----

    private int perPage() {
        // Rows that fit between TOP and the 34px bottom bar, at least one: at height 240, (240 -
        // 28 - 34) / 22 = 8.
        return Math.max(1, (height - TOP - 34) / ROW);
    }

    private void list() {
        int per = perPage();
        // Ceiling division: 17 tracks at 8 a page gives (17 + 7) / 8 = 3 pages. No tracks still
        // gives one page.
        int pages = Math.max(1, (tracks.size() + per - 1) / per);
        page = Math.max(0, Math.min(page, pages - 1));
        for (int i = page * per; i < Math.min(tracks.size(), (page + 1) * per); i++) {
            Track track = tracks.get(i);
            int y = TOP + (i - page * per) * ROW;
            button("Play", width - 8 - 2 * BW - 4, y, BW, 20, b -> play(track));
            // The list's own Track is copied, so it stays unchanged while being edited.
            button("Edit", width - 8 - BW, y, BW, 20, b -> edit(track.copy()));
        }
        // Changes the page and rebuilds. list() clamps it again.
        button("<", 8, height - 26, 20, 20, b -> { page--; build(); }).active = page > 0;
        button(">", 32, height - 26, 20, 20, b -> { page++; build(); }).active = page < pages - 1;
        button("New track", width / 2 - 104, height - 26, 100, 20, b -> edit(new Track()));
        button("Done", width / 2 + 4, height - 26, 100, 20, b -> onClose());
    }

    private void edit(Track track) {
        editing = track;
        top = 0;
        build();
    }

    /** Starts the drill on a track, in the arena. */
    private void play(Track track) {
        minecraft.gui.setScreen(null);
        Arena.startDrill(new BeatDrill(track));
    }

    // ---- the editor ----

    private int steps() {
        // Grid rows that fit below GRID_TOP with a 30px bottom margin: at height 240, (240 - 30 -
        // 72) / 13 = 10.
        return Math.max(1, (height - 30 - GRID_TOP) / STEP_H);
    }

    private int cellWidth() {
        // Capped at 60px: width 400 with 4 lanes gives (400 - 52 - 8) / 4 = 85, so 60.
        return Math.min(60, (width - LABEL_W - 8) / editing.lanes());
    }

    private void editor() {
        int y = 34;
        button("-", 52, y, 14, 20, b -> lanes(-1));
        button("+", 68, y, 14, 20, b -> lanes(1));
        // Works from tempo(), moves by 5 and stays in 20..400 before being written to bpm.
        button("-", 140, y, 14, 20, b -> { editing.bpm = Math.max(20, editing.tempo() - 5); build(); });
        button("+", 156, y, 14, 20, b -> { editing.bpm = Math.min(400, editing.tempo() + 5); build(); });
        button("Sound: " + sound, 178, y, 130, 20, b -> {
            // Cycles the instruments, wrapping after the last. A sound missing from the list has
            // index -1, so it goes to the first.
            sound = Track.INSTRUMENTS.get((Track.INSTRUMENTS.indexOf(sound) + 1) % Track.INSTRUMENTS.size());
            build();
        });
        button("-", 388, y, 14, 20, b -> { pitch = Math.max(0, pitch - 1); build(); });
        button("+", 404, y, 14, 20, b -> { pitch = Math.min(24, pitch + 1); build(); });
        int cell = cellWidth();
        for (int row = 0; row < steps(); row++) {
            int step = top + row;
            for (int lane = 0; lane < editing.lanes(); lane++) {
                List<Track.Note> here = at(step, lane);
                // A copy of lane that the click lambda can capture.
                int l = lane;
                // A cell shows its first note's pitch and sound, or a dot when empty.
                String label = here.isEmpty() ? "·" : Track.pitchName(here.get(0).pitch) + " " + here.get(0).sound;
                button(font.plainSubstrByWidth(label, cell - 6), LABEL_W + lane * cell, GRID_TOP + row * STEP_H,
                        cell - 2, STEP_H - 1, b -> toggle(step, l));
            }
        }
        int bottom = height - 26;
        button("▲", 8, bottom, 20, 20, b -> scroll(-steps())).active = top > 0;
        // Down has no limit. Up is disabled at step 0, and scroll() clamps there too.
        button("▼", 32, bottom, 20, 20, b -> scroll(steps()));
        button("Play", width / 2 - 100, bottom, 64, 20, b -> play(editing.copy()));
        button("Save", width / 2 - 32, bottom, 64, 20, b -> save());
        button("Back", width / 2 + 36, bottom, 64, 20, b -> onClose());
    }

    /** The notes on a grid cell: those whose beat rounds to its step. */
    private List<Track.Note> at(int step, int lane) {
        List<Track.Note> here = new ArrayList<>();
        for (Track.Note note : editing.notes) {
            // Rounding puts a note that is off the grid on its nearest step. A click on that cell
            // then removes every note that rounds to it.
            if (note.lane == lane && Math.round(note.beat * Track.STEPS_PER_BEAT) == step) here.add(note);
        }
        return here;
    }

    /** A click on a cell: removes its notes, or places one with the sound and pitch set. */
    private void toggle(int step, int lane) {
        List<Track.Note> here = at(step, lane);
        // A cell with notes is cleared. Only an empty cell gets a new note, and only then is it
        // previewed.
        if (!here.isEmpty()) editing.notes.removeAll(here);
        else {
            // Divided as a double, so steps between beats keep their fraction.
            Track.Note note = new Track.Note((double) step / Track.STEPS_PER_BEAT, lane, sound, pitch);
            editing.notes.add(note);
            preview(note);
        }
        build();
    }

    /** Fewer lanes drop the notes on the lanes that go. */
    private void lanes(int by) {
        // Clamped to 1..MAX_LANES. Notes on lanes that go are deleted, so adding the lanes back
        // doesn't restore them.
        editing.lanes = Math.max(1, Math.min(Track.MAX_LANES, editing.lanes() + by));
        editing.notes.removeIf(note -> note.lane >= editing.lanes);
        build();
    }

    private void scroll(int by) {
        // Clamped only at 0, so scrolling past the last note shows empty rows.
        top = Math.max(0, top + by);
        build();
    }

    private void preview(Track.Note note) {
        Identifier id = Identifier.tryParse(Track.soundId(note.sound));
        // An unparsable sound id skips the preview, but the note stays placed.
        if (id == null) return;
        // Played relative to the listener with no attenuation, so it is heard at the note's volume
        // wherever the player stands.
        minecraft.getSoundManager().play(new SimpleSoundInstance(id, SoundSource.RECORDS, note.volume, Track.pitchFactor(note.pitch),
                RandomSource.create(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true));
    }

    private void save() {
        // A blank name becomes "Untitled" before saving, so the chat message always names
        // something.
        if (editing.name.isBlank()) editing.name = "Untitled";
        // A null path means the save failed, and the message says so.
        Path file = editing.save();
        Commands.say(minecraft, file == null ? "§bZenleRo§r: couldn't save \"" + editing.name + "\"."
                : "§bZenleRo§r: saved \"" + editing.name + "\" to " + file.getFileName() + ".");
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (editing == null) return false;
        // One step per wheel event in either direction, whatever its size. In the list it returns
        // false and leaves the event unhandled.
        scroll(scrollY > 0 ? -1 : 1);
        return true;
    }

    /** In the editor, typing names the track. */
    @Override
    public boolean charTyped(CharacterEvent event) {
        // Control characters are refused, and so is any character past NAME_MAX.
        if (editing == null || Character.isISOControl(event.codepoint()) || editing.name.length() >= NAME_MAX) return false;
        editing.name += Character.toString(event.codepoint());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // In the editor this key removes the name's last character and is consumed even when the
        // name is empty. Other keys take the default handling.
        if (editing != null && event.key() == 259) {
            if (!editing.name.isEmpty()) editing.name = editing.name.substring(0, editing.name.length() - 1);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractRenderState(g, mx, my, pt);
        if (editing == null) {
            // Shown only for an empty list, when the loop below draws nothing.
            if (tracks.isEmpty()) g.centeredText(font, "No tracks in " + Track.folder().getFileName(), width / 2, TOP + 6, 0xFFAAAAAA);
            int per = perPage();
            for (int i = page * per; i < Math.min(tracks.size(), (page + 1) * per); i++) {
                Track t = tracks.get(i);
                // The author is added only when present.
                String line = String.format(Locale.ROOT, "%s · %d notes · %.0f bpm%s", t.name, t.notes.size(), t.tempo(),
                        t.author.isEmpty() ? "" : " · " + t.author);
                // Trimmed to leave room for the two buttons on the right.
                g.text(font, font.plainSubstrByWidth(line, width - 2 * BW - 32), 8, TOP + (i - page * per) * ROW + 6, 0xFFFFFFFF);
            }
            return;
        }
        g.text(font, "Name: " + editing.name + "_   (type to rename)", 8, 22, 0xFFFFFFFF);
        g.text(font, "Lanes " + editing.lanes(), 8, 40, 0xFFFFFFFF);
        g.text(font, String.format(Locale.ROOT, "Bpm %.0f", editing.tempo()), 90, 40, 0xFFFFFFFF);
        g.text(font, "Pitch " + pitch + " " + Track.pitchName(pitch), 314, 40, 0xFFFFFFFF);
        int cell = cellWidth();
        for (int lane = 0; lane < editing.lanes(); lane++) {
            g.centeredText(font, "lane " + lane, LABEL_W + lane * cell + cell / 2, GRID_TOP - 10, 0xFFAAAAAA);
        }
        for (int row = 0; row < steps(); row++) {
            // Whole beats are labelled "beat" in white. Steps between them are indented and grey.
            double beat = (double) (top + row) / Track.STEPS_PER_BEAT;
            g.text(font, (beat % 1 == 0 ? "beat " : "  ") + String.format(Locale.ROOT, "%s", trim(beat)), 8,
                    GRID_TOP + row * STEP_H + 2, beat % 1 == 0 ? 0xFFFFFFFF : 0xFF888888);
        }
    }

    /** 1.0 as "1", 1.25 as "1.25". */
    private static String trim(double beat) {
        // Drops ".0" only from whole beats. Other values print as Java's default double text.
        return beat % 1 == 0 ? String.valueOf((long) beat) : String.valueOf(beat);
    }

    @Override
    public void onClose() {
        // Unsaved edits are dropped. init(width, height) rebuilds the list and reloads tracks, so
        // a saved track shows up.
        if (editing != null) {
            editing = null;
            init(width, height);
            return;
        }
        // From the list, the screen goes back to parent, which is null when opened by command.
        minecraft.gui.setScreen(parent);
    }
}
