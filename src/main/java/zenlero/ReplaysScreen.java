/*
 * Shows the saved recordings as a paged list, with rows per page set by screen height, and offers
 * Watch, Review and Delete for each row, plus paging, a record-fights toggle and Done. Every
 * button carries an integer id that the single dispatcher action decodes, and build recreates all
 * widgets after any change to page, armed delete or config. A static cache keeps the list last
 * read, and remember stores a name whose page the next init opens on. The static watch loads a
 * recording, hands it to the arena, then optionally enters review or seeks.
 */
package zenlero;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zenlero.replay.Replay;
import zenlero.replay.ReplayPlayer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The Replays list, one row per recording, three actions each: Watch, Review, Delete (confirm).
 * Opening a replay starts playback and closes the GUI.
 */
public final class ReplaysScreen extends Screen {

    private final Screen parent;
    private List<Replay.Entry> all = new ArrayList<>();
    private int page;

    /**
     * Cleared whenever the page changes, and a Delete click on a different row re-arms for that
     * row's name instead.
     */
    private String confirm; // a name awaiting the second delete click

    private static final int ROW = 26;
    private static final int TOP = 58;
    private static final int BW = 48;

    private static final int PREV = 1;
    private static final int NEXT = 2;
    private static final int DONE = 3;
    private static final int RECORD = 4;
    /**
     * For example, Delete on entry 5 gets 100 + 15 + 2 = 117, and action decodes (117 - 100) / 3 =
     * 5 and 17 % 3 = 2; ids below 100 belong to the fixed buttons.
     */
    private static final int ROW_BASE = 100; // ROW_BASE + index * 3 + [0..2]: Watch/Review/Delete
    private int perPage() {
        // Reserves 34 pixels at the bottom for the button bar; a height of 240 gives (240 - 58 -
        // 34) / 26 = 5 rows, and the floor of 1 keeps pages from dividing by zero.
        return Math.max(1, (this.height - TOP - 34) / ROW);
    }

    private int pages() {
        // Ceiling division, so 11 entries at 5 per page give (11 + 4) / 5 = 3 pages; an empty list
        // still counts as one page.
        return Math.max(1, (all.size() + perPage() - 1) / perPage());
    }

    // The list as the screen last read it, and the replay opened last.
    private static List<Replay.Entry> cache;
    private static String remembered;

    public ReplaysScreen(Screen parent) {
        super(Component.literal("ZenleRo replays"));
        this.parent = parent;
    }

    /** The replay list as last read; read once when nothing was read yet. */
    public static List<Replay.Entry> cached() {
        // Only reads when nothing is stored; otherwise returns whatever init or a delete last
        // stored.
        if (cache == null) cache = Replay.list();
        return cache;
    }

    /** The list opens on the page of the replay opened last. */
    public static void remember(String name) {
        remembered = name;
    }

    @Override
    protected void init() {
        // Re-read on every init, which also refreshes the shared cache for cached().
        this.all = cache = Replay.list();
        // Entry 7 at 5 per page opens page 1; with no match the page stays as it was.
        for (int i = 0; i < all.size(); i++) if (all.get(i).name().equals(remembered)) this.page = i / perPage();
        // Cleared so a later init, such as after a resize, keeps the current page.
        remembered = null;
        build();
    }

    private Button button(int id, int x, int y, int w, int h, String text) {
        return Button.builder(Component.literal(text), b -> action(id)).bounds(x, y, w, h).build();
    }

    private void build() {
        clearWidgets();
        // Clamped here because a delete or a smaller height can leave the page past the end.
        this.page = Math.max(0, Math.min(this.page, pages() - 1));
        int per = perPage();
        int right = this.width - 8;
        for (int i = 0; i < per; i++) {
            if (this.page * per + i >= all.size()) {
                break;
            }
            int y = TOP + i * ROW + 2;
            int idx = this.page * per + i;
            String name = all.get(idx).name();
            // Three 48-wide buttons with 4-pixel gaps, right-aligned 8 pixels from the edge.
            addRenderableWidget(button(ROW_BASE + idx * 3, right - 3 * BW - 8, y, BW, 20, "Watch"));
            addRenderableWidget(button(ROW_BASE + idx * 3 + 1, right - 2 * BW - 4, y, BW, 20, "Review"));
            addRenderableWidget(button(ROW_BASE + idx * 3 + 2, right - BW, y, BW, 20,
                    name.equals(confirm) ? "Sure?" : "Delete"));
        }
        Button prev = button(PREV, 8, this.height - 26, 20, 20, "<");
        Button next = button(NEXT, 32, this.height - 26, 20, 20, ">");
        // The arrows are disabled at the first and last page, so action never moves the page out
        // of range through them.
        prev.active = page > 0;
        next.active = page < pages() - 1;
        addRenderableWidget(prev);
        addRenderableWidget(next);
        addRenderableWidget(button(RECORD, this.width / 2 - 154, this.height - 26, 150, 20,
                "Record fights: " + (Config.INSTANCE.recordFights ? "On" : "Off")));
        addRenderableWidget(button(DONE, this.width / 2 + 4, this.height - 26, 150, 20, "Done"));
    }

    private void action(int id) {
        if (id == PREV) {
            this.page--; this.confirm = null; build(); return;
        }
        if (id == NEXT) {
            this.page++; this.confirm = null; build(); return;
        }
        if (id == DONE) {
            this.minecraft.gui.setScreen(this.parent); return;
        }
        if (id == RECORD) {
            // Saved at once and the widgets rebuilt so the toggle label shows the new state.
            Config.INSTANCE.recordFights = !Config.INSTANCE.recordFights;
            Config.save();
            build();
            return;
        }
        if (id < ROW_BASE) {
            return;
        }
        int idx = (id - ROW_BASE) / 3;
        int op = (id - ROW_BASE) % 3; // 0 Watch, 1 Review, 2 Delete
        // Ignores an id whose index no longer exists in the list.
        if (idx >= all.size()) {
            return;
        }
        String name = all.get(idx).name();
        if (op == 2) {
            if (!name.equals(confirm)) {
                this.confirm = name; // the first click arms, the second deletes
                build();
                return;
            }
            Replay.delete(name);
            this.confirm = null;
            // The list is re-read and shared through the cache; build then clamps the page if its
            // last row was removed.
            this.all = cache = Replay.list();
            build();
            return;
        }
        // The screen closes before playback starts, so any status line goes to chat.
        this.minecraft.gui.setScreen(null);
        // Passing -1 means no seek. A replay that starts has nothing to report.
        String msg = watch(name, op == 1, -1);
        if (msg != null) this.minecraft.gui.hud.getChat().addMessage(Component.literal("\u00a7bZenleRo\u00a7r " + msg));
    }

    /** Load and open a recording, optionally straight into camera review. Returns a status line. */
    public static String watch(String name, boolean review, double atSeconds) {
        zenlero.replay.Replay r = zenlero.replay.Replay.load(name);
        // A null load means the recording could not be read.
        if (r == null) {
            return "Couldn't read the replay " + name + ".";
        }
        String msg = zenlero.arena.Arena.startReplay(r);
        ReplayPlayer p = zenlero.arena.Arena.replay();
        // Without a player the arena's message is returned as it is.
        if (p == null) {
            return msg;
        }
        if (review) {
            // Review takes precedence over a seek time.
            p.note(p.startReview());
        } else if (atSeconds > 0) {
            // Seconds become ticks at 20 per second, so 2.5 s jumps to tick 50; zero or negative
            // times, such as the -1 from action, skip this.
            p.jumpTo((int) Math.round(atSeconds * 20));
        }
        return msg;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        // Sum of all recording sizes for the header line.
        long total = 0;
        for (Replay.Entry e : all) {
            total += e.bytes();
        }
        g.centeredText(font, "ZenleRo \u00b7 Replays (" + all.size() + ", " + size(total) + ")", this.width / 2, 34, 0xFFFFFFFF);
        g.centeredText(font, font.plainSubstrByWidth("\u00a77Fights with a kill or death, and every arena round \u00b7 up to 5 minutes each",
                this.width - 12), this.width / 2, 45, 0xFFA0A0A0);
        if (all.isEmpty()) {
            g.centeredText(font, Config.INSTANCE.recordFights
                    ? "No replays yet: win or lose a fight (or an arena round) and it shows up here."
                    : "No replays yet. Turn on Record fights below, then fight.",
                    this.width / 2, this.height / 2 - 4, 0xFFA0A0A0);
        }
        int per = perPage();
        // Text width leaves room for the three buttons and both margins.
        int textWidth = this.width - 16 - 3 * BW - 16;
        // A root locale keeps the date format the same on every system.
        SimpleDateFormat date = new SimpleDateFormat("MMM d HH:mm", Locale.ROOT);
        for (int i = 0; i < per; i++) {
            if (page * per + i >= all.size()) {
                break;
            }
            Replay.Entry e = all.get(page * per + i);
            Replay r = e.header();
            int y = TOP + i * ROW;
            // Rows are drawn ROW - 2 tall, leaving a 2-pixel gap between rows.
            g.fill(6, y, this.width - 6, y + ROW - 2, 0x60000000);
            int ours = 0;
            int theirs = 0;
            // Our count includes only landed hits by attacker 0 (a shield mark means it did not
            // land), and theirs counts every other hit that landed.
            for (Replay.Hit h : r.hits) {
                if (h.attacker() == 0) {
                    if (h.mark() == null) {
                        ours++;
                    }
                } else if (h.mark() == null) {
                    theirs++;
                }
            }
            String left = (r.inArena ? "\u00a7bArena\u00a7r " : "") + "vs " + r.foe + "\u00a77" + r.outcome();
            // The server part is left out when it is null or empty.
            String sub = String.format(Locale.ROOT, "%s \u00b7 %.1f s \u00b7 hits %d/%d \u00b7 %s%s",
                    date.format(new Date(r.time)), e.seconds(), ours, theirs, size(e.bytes()),
                    r.server != null && !r.server.isEmpty() ? " \u00b7 " + r.server : "");
            g.text(font, font.plainSubstrByWidth(left, textWidth), 10, y + 3, 0xFFFFFFFF, true);
            g.text(font, font.plainSubstrByWidth(sub, textWidth), 10, y + 13, 0xFFA0A0A0, false);
        }
        if (pages() > 1) {
            // Shown counting from 1 while page counts from 0.
            g.text(font, "Page " + (page + 1) + " of " + pages(), 58, this.height - 20, 0xFF808080, false);
        }
        super.extractRenderState(g, mouseX, mouseY, dt);
    }

    static String size(long bytes) {
        // 1,572,864 bytes show as 1.5 MB; 3000 bytes truncate to 2 KB, and anything under 1024
        // still shows as 1 KB.
        return bytes >= 1024 * 1024 ? String.format(Locale.ROOT, "%.1f MB", bytes / 1048576.0)
                : Math.max(1L, bytes / 1024) + " KB";
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A purely horizontal scroll is not consumed.
        if (scrollY == 0) {
            return false;
        }
        int before = page;
        // Scrolling up goes back one page, down goes forward, clamped to the valid pages.
        page = Math.max(0, Math.min(pages() - 1, page + (scrollY > 0 ? -1 : 1)));
        // Only rebuilds when the page actually changed, disarming any pending delete.
        if (page != before) {
            confirm = null;
            build();
        }
        return true;
    }

    @Override
    public void onClose() {
        // Closing returns to the parent screen, the same as Done.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
