/*
 * Saves the blocks around the player, with the player's and the ghost's start positions, into a
 * gzip file in the arenas folder, and reads such files back under size limits. Saving checks the
 * world and the name, captures terrain, picks the ghost start (mark, safe spot or 4 blocks ahead),
 * checks it with sane(), then writes through a temporary file. Reading checks the leading ints and
 * the header length, parses the JSON header with Gson and runs the same sane() checks. It then
 * decodes the blocks only for load(); peek() is used by list() and shownName(). Static fields hold
 * the mark, a one-entry shown-name cache and the replace-confirmation state.
 */
package zenlero.arena;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import zenlero.replay.Terrain;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;

public final class ArenaFile {
    /**
     * First int of the decompressed stream; read returns null when it differs.
     */
    static final int MAGIC = 0x4D434C41;
    /**
     * read accepts any stream format from 1 up to this value.
     */
    static final int FORMAT = 1;
    public static final String EXT = ".mclabsarena";

    /** Blocks kept under the start point. */
    static final int DEPTH = 48;

    /** Largest saved box, in chunks per side. */
    private static final int MAX_CHUNKS = 16;

    /** Hard caps checked while reading: a file is treated as hostile. */
    private static final int MAX_SECTIONS = 64;
    /**
     * Largest palette sane() allows.
     */
    private static final int MAX_PALETTE = 8192;
    /**
     * Caps the JSON header length, checked before its byte array is allocated.
     */
    private static final int MAX_HEADER = 1 << 20;
    /**
     * Caps the total decompressed bytes read, through Capped.
     */
    private static final long MAX_BYTES = 64L << 20;

    /**
     * Gson serializes the public fields, terrain included; the transient file field and statics
     * are skipped.
     */
    private static final Gson GSON = new Gson();

    /**
     * Serialized into the header, but read checks the int before the JSON, not this field.
     */
    public int format = FORMAT;
    public String name;
    public String author;
    /** Game version the arena was saved in. */
    public String version;
    /**
     * Milliseconds since the epoch at save time.
     */
    public long saved;
    /**
     * sane() requires both points inside the saved box horizontally and within 64 blocks of its
     * vertical span.
     */
    public double youX, youY, youZ;
    public double ghostX, ghostY, ghostZ;
    public float youYaw;
    public Terrain terrain;

    /** Where it was read from: null for a freshly saved arena. */
    public transient Path file;

    /** Written next to the arenas once, so the folder is self-explanatory. */
    private static final String README = """
            ZenleRo saved arenas
            ===================
            Each .mclabsarena file in this folder is an arena you can fight the ghost on.

            Make one
              1. Build it in any world.
              2. Optional: stand where the ghost should start and type  /zenlero arena mark
              3. Stand where you want to start and type  /zenlero arena save <name>
                 (or open the arena menu with K, click Fight on: Saved, and use Save here).

            Fight on one
              Arena menu (K) > Fight on: Saved, or type  /zenlero arenas  and click it.

            Share one
              Send the file to a friend. Put files you're sent in this folder and press Reload.

            Remove or rename one
              Delete or rename its file here. To save over an arena, save again with the same name.

            What a file keeps
              The blocks around where you stood: 160 x 160 blocks (10 x 10 chunks), from %d blocks
              under your feet to the top of the world. Blocks only: no chest contents, sign text
              or mobs. Nothing in a file can run.
            """.formatted(DEPTH);

    /**
     * Resolved under the game directory on every call.
     */
    public static Path folder() {
        return FabricLoader.getInstance().getGameDir().resolve(".MCLABSarenas");
    }

    /**
     * Only writes the README when the folder is missing, so an existing folder is never touched.
     */
    public static void setUp() {
        Path dir = folder();
        try {
            if (Files.isDirectory(dir)) {
                return;
            }
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("README.txt"), README, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Nowhere to save to: saving will report that instead of us throwing here.
        }
    }

    /** A safe file name for an arena name. */
    static String fileName(String arenaName) {
        // Drops disallowed characters, trims and collapses spaces: "My Arena!!  2" gives "My Arena
        // 2.mclabsarena". Different names can share one file, such as "a!" and "a?".
        String base = arenaName.replaceAll("[^A-Za-z0-9 _-]", "").trim().replaceAll(" +", " ");
        // Trims again so a cut at 40 leaves no trailing space.
        if (base.length() > 40) {
            base = base.substring(0, 40).trim();
        }
        // A name made only of dropped characters falls back to "arena".
        if (base.isEmpty()) {
            base = "arena";
        }
        return base + EXT;
    }

    /** The shown name of an arena, cached per file. */
    private static String shownFile;
    private static String shown;

    /**
     * Single-entry cache: repeated calls with the same file name skip reading the file.
     */
    public static String shownName(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return "";
        }
        if (fileName.equals(shownFile)) {
            return shown;
        }
        // Only the header is read, not the blocks.
        ArenaFile arena = peek(folder().resolve(fileName));
        shownFile = fileName;
        // Unreadable or nameless files show their file name without the extension, matched
        // case-insensitively: "duel.MCLABSARENA" shows "duel".
        return shown = (arena == null || arena.name == null || arena.name.isBlank())
                ? fileName.replaceFirst("(?i)\\" + EXT + "$", "") : arena.name;
    }

    /** The ghost's start marked by /zenlero arena mark. Cleared once an arena is saved. */
    static double[] mark;
    /** The world the mark was made in. */
    private static WeakReference<Object> markWorld;

    /** Marks the ghost's start where you stand. */
    public static String markHere() {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer you = client.player;
        if (client.level == null || you == null) {
            return "Join a world first.";
        }
        if (Arena.active() && !Arena.onTerrain()) {
            return "Leave the arena first: mark the ghost's start in the world you're saving.";
        }
        // markWorld is a weak reference, so the mark does not keep a left level alive; save
        // compares it by identity.
        mark = new double[] {you.getX(), you.getY(), you.getZ()};
        markWorld = new WeakReference<>(client.level);
        return String.format(Locale.ROOT,
                "Ghost start marked at %d, %d, %d. Now stand where you want to start"
                        + " and type /zenlero arena save <name>.",
                (int) Math.floor(you.getX()), (int) Math.floor(you.getY()), (int) Math.floor(you.getZ()));
    }

    /** What saving said, the file it wrote, and whether the name was already taken. */
    public record Saved(String text, String file, boolean taken) {
    }

    /** /zenlero arena save <name>. A taken name is only replaced by running the
     *  same command again within 15 seconds. */
    private static String askedFile;
    private static long askedAt;
    private static final long ASK_MS = 15000;

    /**
     * Example: the first run on a taken name stores its file and time; running the same name again
     * 10 seconds later passes replace=true, while after 20 seconds it asks again.
     */
    public static String saveHere(String name) {
        // A null name becomes "", which never equals askedFile.
        String file = name == null ? "" : fileName(name);
        Saved result = save(name, file.equals(askedFile) && System.currentTimeMillis() - askedAt < ASK_MS);
        // Any result other than taken clears the pending confirmation.
        askedFile = result.taken() ? file : null;
        askedAt = System.currentTimeMillis();
        if (result.taken()) {
            return result.text() + " Run the command again within 15 seconds to replace it,"
                    + " or save under another name.";
        }
        if (result.file() == null) {
            return result.text();
        }
        return result.text() + " To fight on it: arena menu (K), Fight on: Saved, or /zenlero arenas."
                + " To share it, send .MCLABSarenas/" + result.file() + ".";
    }

    /**
     * On failure the returned file is null; taken is true only for an existing file that was not
     * replaced.
     */
    public static Saved save(String name, boolean replace) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer you = client.player;
        if (client.level == null || you == null) {
            return new Saved("Join a world first.", null, false);
        }
        if (Arena.active() && !Arena.onTerrain()) {
            return new Saved("Leave the arena first: this saves the blocks of the world around you.",
                    null, false);
        }
        if (name == null || name.isBlank()) {
            return new Saved("Give the arena a name: /zenlero arena save <name>.", null, false);
        }
        // Name kept inside the file is trimmed and cut to 40 characters, before fileName() strips
        // characters.
        String clean = name.trim();
        if (clean.length() > 40) {
            clean = clean.substring(0, 40).trim();
        }

        // Ensures the folder exists before the exists check and the write.
        setUp();
        String file = fileName(clean);
        Path at = folder().resolve(file);
        boolean replacing = Files.exists(at);
        if (replacing && !replace) {
            // Quotes the file's base name, which can differ from the typed name.
            return new Saved("An arena named \"" + file.substring(0, file.length() - EXT.length())
                    + "\" is already saved.", null, true);
        }

        ArenaFile arena = new ArenaFile();
        arena.name = clean;
        arena.author = you.getName().getString();
        // Falls back to "?" when no "minecraft" mod container is found.
        arena.version = FabricLoader.getInstance().getModContainer("minecraft")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("?");
        arena.saved = System.currentTimeMillis();
        // Bottom is DEPTH below the floored feet height: standing at y=70.4 gives 70 - 48 = 22.
        arena.terrain = Terrain.capture(client.level, you.getX(), you.getZ(), you.getX(), you.getZ(),
                (int) Math.floor(you.getY()) - DEPTH);
        arena.youX = you.getX();
        arena.youY = you.getY();
        arena.youZ = you.getZ();
        arena.youYaw = you.getYRot();

        // The mark is only used if it was made in this world, lies inside the
        // saved blocks, and is at least 2 blocks from you.
        boolean marked = mark != null && markWorld != null && markWorld.get() == client.level;
        // Example: a mark 1.5 blocks from you is dropped and an automatic spot is used instead.
        double[] spot = marked && arena.inside(mark[0], mark[2]) && mark[1] >= arena.terrain.minY()
                && Math.hypot(mark[0] - you.getX(), mark[2] - you.getZ()) >= 2.0
                ? mark : null;
        boolean auto = spot == null;
        if (auto) {
            BlockPos place = Arena.ghostSpotFor(client.level, you);
            if (place != null) {
                spot = new double[] {place.getX() + 0.5, place.getY(), place.getZ() + 0.5};
            } else {
                // No safe spot found: 4 blocks in front of you.
                double rad = Math.toRadians(you.getYRot());
                // Unit vector from yaw: yaw 0 puts the ghost at z+4, yaw 90 at x-4.
                spot = new double[] {you.getX() - Math.sin(rad) * 4.0, you.getY(), you.getZ() + Math.cos(rad) * 4.0};
            }
        }
        arena.ghostX = spot[0];
        arena.ghostY = spot[1];
        arena.ghostZ = spot[2];

        // The same checks read applies, so a file that would fail to load is not written.
        if (!arena.sane()) {
            return new Saved("Couldn't save the arena: this spot can't be saved. Try standing somewhere else.",
                    null, false);
        }
        try {
            // The mark is only cleared after a successful write, so a failed save can be retried
            // with it.
            arena.write(at);
        } catch (IOException e) {
            return new Saved("Couldn't save the arena: " + e.getMessage(), null, false);
        }
        mark = null;
        markWorld = null;
        // Forces shownName to reread on its next call.
        shownFile = null; // the saved arena may replace one already listed
        Arena.savedChanged(file);
        // At least 1 KB is reported; size() gives 0 when the file can't be measured.
        long kilobytes = Math.max(1, size(at) / 1024);
        return new Saved(String.format(Locale.ROOT,
                "%s arena \"%s\": %d x %d blocks, %d KB. The ghost starts %s, %d blocks away.",
                replacing ? "Replaced" : "Saved", clean, arena.terrain.ncx * 16, arena.terrain.ncz * 16,
                kilobytes,
                auto ? (marked ? "on the farthest safe spot in front of you"
                        + " (your mark was too close to you or outside the saved blocks)"
                        : "on the farthest safe spot in front of you")
                     : "where you marked",
                Math.round(Math.hypot(arena.ghostX - arena.youX, arena.ghostZ - arena.youZ))), file, false);
    }

    /**
     * 0 when the size can't be read.
     */
    private static long size(Path at) {
        try {
            return Files.size(at);
        } catch (IOException e) {
            return 0;
        }
    }

    /** True if a point is inside the saved box, one chunk in from its edges. */
    boolean inside(double x, double z) {
        Terrain t = terrain;
        // Example: minX=0 and ncx=10 accept x from 16 up to but not including 144.
        return x >= t.minX() + 16 && x < t.minX() + (t.ncx - 1) * 16
                && z >= t.minZ() + 16 && z < t.minZ() + (t.ncz - 1) * 16;
    }

    /** Writes to a temporary file first, then moves it into place. */
    void write(Path at) throws IOException {
        // A failed write leaves the existing arena file untouched.
        Path temp = at.resolveSibling(at.getFileName() + ".tmp");
        // Layout inside gzip: int magic, int format, int header length, UTF-8 JSON header, then
        // the encoded blocks.
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(temp)))) {
            out.writeInt(MAGIC);
            out.writeInt(FORMAT);
            byte[] json = GSON.toJson(this).getBytes(StandardCharsets.UTF_8);
            out.writeInt(json.length);
            out.write(json);
            out.write(terrain.encode());
        }
        // Runs after the stream is closed, so the gzip trailer is complete before the file takes
        // the arena's name.
        Files.move(temp, at, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Reads an arena with its blocks. Any file that doesn't check out returns null. */
    public static ArenaFile load(Path at) {
        return read(at, true);
    }

    /** Reads an arena without its blocks. */
    static ArenaFile peek(Path at) {
        return read(at, false);
    }

    private static ArenaFile read(Path at, boolean terrain) {
        // Capped sits above the gzip stream, so the limit counts decompressed bytes.
        try (InputStream raw = Files.newInputStream(at);
                DataInputStream in = new DataInputStream(
                new Capped(new GZIPInputStream(raw), MAX_BYTES))) {
            if (in.readInt() != MAGIC) {
                return null;
            }
            int format = in.readInt();
            if (format < 1 || format > FORMAT) {
                return null;
            }
            int headerSize = in.readInt();
            // Rejects zero, negative or oversized lengths before allocating.
            if (headerSize <= 0 || headerSize > MAX_HEADER) {
                return null;
            }
            byte[] json = new byte[headerSize];
            // A truncated file throws here and ends as null.
            in.readFully(json);
            // Gson returns null for a JSON null, handled below.
            ArenaFile arena = GSON.fromJson(new String(json, StandardCharsets.UTF_8), ArenaFile.class);
            if (arena == null || !arena.sane()) {
                return null;
            }
            if (terrain) {
                // Decodes the blocks from the rest of the stream, past the header.
                arena.terrain.decode(in);
            }
            arena.file = at;
            // Text fields are cleaned and cut after parsing.
            arena.name = text(arena.name, 40);
            arena.author = text(arena.author, 16);
            arena.version = text(arena.version, 16);
            if (arena.name == null || arena.name.isBlank()) {
                arena.name = at.getFileName().toString().replaceFirst("(?i)\\" + EXT + "$", "");
            }
            return arena;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    private static String text(String raw, int max) {
        if (raw == null) {
            return null;
        }
        String clean = raw.replaceAll("[\\p{Cntrl}\u00A7]", "").trim();
        return clean.length() > max ? clean.substring(0, max).trim() : clean;
    }

    private boolean sane() {
        Terrain t = terrain;
        if (t == null || t.palette == null || t.palette.isEmpty() || t.palette.size() > MAX_PALETTE) {
            return false;
        }
        if (t.ncx < 1 || t.ncz < 1 || t.ncx > MAX_CHUNKS || t.ncz > MAX_CHUNKS
                || t.nsy < 1 || t.nsy > MAX_SECTIONS) {
            return false;
        }
        // The long casts keep Math.abs of Integer.MIN_VALUE from staying negative.
        if (Math.abs((long) t.cx0) > 2_000_000 || Math.abs((long) t.cz0) > 2_000_000
                || Math.abs(t.sy0) > 256) {
            return false;
        }
        for (String state : t.palette) {
            if (state == null || state.length() > 512) {
                return false;
            }
        }
        // Any NaN or infinite position or yaw rejects the arena.
        double[] coords = {youX, youY, youZ, ghostX, ghostY, ghostZ, youYaw};
        for (double c : coords) {
            if (!Double.isFinite(c)) {
                return false;
            }
        }
        // Example: minY=22 and nsy=4 allow heights from -42 to 150.
        return inBox(youX, youZ) && inBox(ghostX, ghostZ)
                && youY >= t.minY() - 64 && youY <= t.minY() + t.nsy * 16 + 64
                && ghostY >= t.minY() - 64 && ghostY <= t.minY() + t.nsy * 16 + 64;
    }

    /**
     * Whole box with no margin, unlike inside().
     */
    private boolean inBox(double x, double z) {
        Terrain t = terrain;
        return x >= t.minX() && x < t.minX() + t.ncx * 16
                && z >= t.minZ() && z < t.minZ() + t.ncz * 16;
    }

    /** All arenas in the folder, name-sorted. Files that don't read are skipped.
     *  The cached shown name is dropped, as the files may have changed. */
    public static List<ArenaFile> list() {
        setUp();
        // Clears the shown-name cache, since the files may have changed.
        shownFile = null;
        List<ArenaFile> arenas = new ArrayList<>();
        try (Stream<Path> files = Files.list(folder())) {
            // Extension matched case-insensitively.
            List<Path> list = files.filter(f -> f.toString().toLowerCase(Locale.ROOT).endsWith(EXT)).toList();
            for (Path file : list) {
                ArenaFile arena = peek(file);
                if (arena != null) {
                    arenas.add(arena);
                }
            }
        } catch (IOException e) {
            // Folder gone or unreadable: nothing to show.
        }
        // Names are never null here, since read falls back to the file name.
        arenas.sort(Comparator.comparing(a -> a.name.toLowerCase(Locale.ROOT)));
        return arenas;
    }

    /** Stops reading once a set number of bytes has been read. */
    private static final class Capped extends FilterInputStream {
        /**
         * Bytes still allowed before reading fails.
         */
        private long left;

        Capped(InputStream in, long limit) {
            super(in);
            left = limit;
        }

        @Override
        public int read() throws IOException {
            // Throws at the cap instead of reporting end of stream, so an oversized file fails
            // rather than reading as truncated.
            if (left <= 0) {
                throw new IOException("too big");
            }
            int value = super.read();
            if (value >= 0) {
                left--;
            }
            return value;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            if (left <= 0) {
                throw new IOException("too big");
            }
            // Asks for no more than what is left; the int cast holds because the result never
            // exceeds count.
            int read = super.read(buffer, offset, (int) Math.min(count, left));
            // End of stream (-1) leaves the count unchanged.
            if (read > 0) {
                left -= read;
            }
            return read;
        }
    }
}
