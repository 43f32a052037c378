package zenlero.replay;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import zenlero.ReplaysScreen;

import net.fabricmc.loader.api.FabricLoader;

public final class Replay {
  /** Floats per player per frame: x, y, z, three angles, swing progress, a 4-bit value and a 12-bit value. */
  public static final int STRIDE = 9;
  /** One recorded entity's path; frame i of a track is frame start+i of the replay. */
  public static final class Track {
    public String type = "minecraft:player", name = "", uuid = "", item = "";
    public String[] gear = {};
    public boolean ghost;
    public float scale = 1f;
    public boolean baby;
    public int start;
    public List<float[]> frames = new ArrayList<>();
    transient int id;
    transient List<double[]> world = new ArrayList<>();

    /**
     * end is exclusive: a track starting at 10 with 5 frames covers 10..14.
     */
    public int end() { return start + frames.size(); }
  }

  /** Things that happened during the replay that aren't motion. */
  public static final class Event {
    public static final int SOUND = 0, PARTICLES = 1, LEVEL_EVENT = 2, EXPLOSION = 3, ENTITY = 4, GEAR = 5, CHAT = 6, CRIT = -4, MAGIC_CRIT = -5, HURT = -1;
    public int frame, kind, data; public String id = ""; public double[] v;
    /**
     * A null id becomes "" because writeUTF throws on null.
     */
    Event(int frame, int kind, String id, int data, double... v) { this.frame = frame; this.kind = kind; this.id = id == null ? "" : id; this.data = data; this.v = v; }
  }
  /** Bit 0 of flags = on ground; bit 1 = sprinting; bit 2 = sneaking; bit 3 = present; bit 4 = blocking; bit 5 = axe block; bit 6 = dead; bit 7 = on fire; bit 8 = swimming; bit 9 = flying; bit 10 = sword spin. */
  public static final int GROUND = 1, SPRINT = 2, CROUCH = 4, PRESENT = 8, BLOCKING = 16, AXE = 32,
      DEAD = 64, FIRE = 128, SWIM = 256, FLY = 512, SPIN = 1024;

  /** Held-key bits of a key word; the click counts sit above them at K_LEFT_SHIFT and K_RIGHT_SHIFT. */
  public static final int K_W = 1, K_A = 2, K_S = 4, K_D = 8, K_JUMP = 16, K_SPRINT = 32, K_SNEAK = 64,
      K_ATTACK = 128, K_USE = 256, K_HELD = 511, K_LEFT_SHIFT = 9, K_RIGHT_SHIFT = 13;

  /** Left / right click counts packed into a key word, 4 bits each. */
  public static int leftClicks(int keys)  { return (keys >>> K_LEFT_SHIFT) & 0xf; }
  /**
   * These are bits 13..16. Keys 0x4200 give 2 right clicks, and bit 9 alone gives 1 left click.
   */
  public static int rightClicks(int keys) { return (keys >>> K_RIGHT_SHIFT) & 0xf; }

  public record Hit(int frame, int attacker, double reach, boolean crit, boolean sprint, float charge,
      boolean flagged, String text, boolean aimed, float ax, float ay, float az, String mark, String jump,
      Integer track) {
    Hit withJump(String reset) { return withJump(reset, " \u00b7 jump reset " + reset); }

    Hit withJump(String reset, String suffix) {
      return new Hit(frame, attacker, reach, crit, sprint, charge, flagged, text + suffix, aimed, ax, ay, az, mark,
          reset, track);
    }
  }

  public record Miss(int frame, String kind, double amount, String text, boolean hit) {}

  /** File header: the magic "MCLR" and the format version. */
  static final int MAGIC = 0x4D434C52, FORMAT = 9; // FORMAT 9 adds per-track scale and baby
  static final double POS = 256, ANGLE = 16;           // fixed-point scales: 1/256 block, 1/16 angle unit

  public long time;
  public String you = "You", foe = "?";  // player names
  public String foeId;
  public boolean foeIsGhost;
  public String foeType;
  public boolean inArena;
  public String mode;
  public String sumoRing;
  // Session captures store their world (SessionWorld) after the keys instead of terrain.
  public boolean session;

  /** Match outcome suffix (e.g. " · killed A · killed by B"); empty when no kill was seen. */
  public String outcome() { return (kills != null && !kills.isEmpty() ? " · killed " + String.join(", ", kills) : "") + (killedBy != null ? " · killed by " + killedBy : ""); }
  public String server = "";
  public double youRange = 3;
  public float youScale = 1f;
  public float foeScale = 1f;
  public boolean foeBaby;
  public List<String> kills = new ArrayList<>();
  public String killedBy;
  /** Not serialized. */
  public transient String swapTo;
  public double ox, oy, oz;
  public String[] youGear = {};
  public String[] foeGear = {};
  public transient List<float[]> frames = new ArrayList<>();  // STRIDE floats per player, two players per frame
  public List<Hit> hits = new ArrayList<>();
  public List<Miss> misses = new ArrayList<>();
  public transient int[] keys;
  public Terrain terrain;
  public transient SessionWorld world; // session captures only
  public transient List<Track> tracks = new ArrayList<>();
  public transient List<Event> events = new ArrayList<>();

  static final Gson GSON = new Gson();

  public static Path dir() { return FabricLoader.getInstance().getGameDir().resolve("zenlero").resolve("replays"); }

  /**
   * 20 frames per second, so 600 frames is 30 seconds.
   */
  public float seconds() { return frames.size() / 20f; }

  /** Writes replays/<name>.mclr. Returns the name, null when it failed. */
  String save(String name) {
    try {
      Files.createDirectories(dir());
      try (DataOutputStream out = new DataOutputStream(
          new GZIPOutputStream(Files.newOutputStream(dir().resolve(name + ".mclr"))))) {
        // The section order must match load: frames, tracks, events, keys, then terrain bytes.
        out.writeInt(MAGIC); out.writeByte(FORMAT);
        // Gson skips transient fields, so frames, keys, tracks, events and world travel only as
        // the binary sections after this JSON.
        byte[] header = GSON.toJson(this).getBytes(StandardCharsets.UTF_8);
        out.writeInt(header.length); out.write(header);
        out.writeInt(frames.size());
        out.write(encode(frames));
        writeTracks(out);
        writeEvents(out);
        writeKeys(out);
        if (terrain != null) out.write(terrain.encode());
      }
      return name;
    } catch (IOException e) { return null; }
  }

  /** Loads replays/<name>.mclr. null when missing or unreadable. */
  public static Replay load(String name) {
    Recorder.flushSave();
    Path path = dir().resolve(name + ".mclr");
    if (!Files.exists(path)) return null;
    ReplaysScreen.remember(name);
    try (InputStream raw = Files.newInputStream(path);
        DataInputStream in = new DataInputStream(new GZIPInputStream(raw))) {
      if (in.readInt() != MAGIC) return null;
      int format = in.readByte();
      // Formats 3 through FORMAT are accepted. Anything newer is refused rather than misread.
      if (format < 3 || format > FORMAT) return null;
      byte[] header = new byte[in.readInt()];
      in.readFully(header);
      Replay replay = GSON.fromJson(new String(header, StandardCharsets.UTF_8), Replay.class);
      replay.frames = decode(in, in.readInt(), format);
      replay.tracks = new ArrayList<>(); replay.events = new ArrayList<>();
      // Tracks and events exist only from format 7, and keys from format 8. Older files keep the
      // empty lists and null keys.
      if (format >= 7) { replay.readTracks(in, format); replay.readEvents(in); }
      replay.keys = format >= 8 ? replay.readKeys(in) : null;
      // Session files carry a SessionWorld where others carry terrain. A terrain header is dropped
      // for them.
      if (replay.session) {
        replay.terrain = null;
        replay.world = SessionWorld.read(in);
      } else if (format < 5) replay.terrain = null;
      else if (replay.terrain != null) replay.terrain.decode(in);
      // The JSON may hold null for these lists. They're replaced so callers can iterate without
      // checks.
      if (replay.hits == null) replay.hits = new ArrayList<>();
      if (replay.misses == null) replay.misses = new ArrayList<>();
      return replay;
    } catch (Exception e) { return null; }
  }

  /** One saved replay: file name, size on disk, its header and its frame count. */
  public record Entry(String name, long bytes, Replay header, int frames) {
    public float seconds() { return frames / 20f; }
  }

  /** Newest first, reading only each file's header. */
  public static List<Entry> list() {
    Recorder.flushSave();
    List<Entry> entries = new ArrayList<>();
    if (!Files.isDirectory(dir())) return entries;
    try (Stream<Path> files = Files.list(dir())) {
      for (Path p : (Iterable<Path>) files.filter(p -> p.getFileName().toString().endsWith(".mclr"))::iterator) {
        String name = p.getFileName().toString().replace(".mclr", "");
        try (InputStream raw = Files.newInputStream(p);
            DataInputStream in = new DataInputStream(new GZIPInputStream(raw))) {
          if (in.readInt() != MAGIC) continue;
          int format = in.readByte();
          if (format < 3 || format > FORMAT) continue;
          byte[] header = new byte[in.readInt()];
          in.readFully(header);
          Replay replay = GSON.fromJson(new String(header, StandardCharsets.UTF_8), Replay.class);
          if (format < 5) replay.terrain = null;
          if (replay.hits == null) replay.hits = new ArrayList<>();
          if (replay.misses == null) replay.misses = new ArrayList<>();
          // Only the frame count is read. The frames themselves are never decoded here.
          entries.add(new Entry(name, Files.size(p), replay, in.readInt()));
        } catch (Exception skip) {
          // unreadable file: leave it out
        }
      }
    } catch (IOException e) {
      // listing failed: return what was read
    }
    // The header time is compared in reverse, so the newest comes first.
    entries.sort((a, b) -> Long.compare(b.header().time, a.header().time));
    return entries;
  }

  public static boolean delete(String name) {
    try { return Files.deleteIfExists(dir().resolve(name + ".mclr")); }
    catch (IOException e) { return false; }
  }

  // Track frames are encoded with one entity per frame.
  private void writeTracks(DataOutputStream out) throws IOException {
    out.writeInt(tracks.size());
    for (Track track : tracks) {
      out.writeUTF(track.type); out.writeUTF(track.name); out.writeUTF(track.uuid);
      // item is written with an int length rather than writeUTF, which is capped at 65535 encoded
      // bytes.
      byte[] item = track.item.getBytes(StandardCharsets.UTF_8);
      out.writeInt(item.length); out.write(item);
      // The gear count is read back as a signed byte, so at most 127 entries round-trip.
      out.writeByte(track.gear.length); for (String g : track.gear) out.writeUTF(g);
      out.writeBoolean(track.ghost);
      out.writeFloat(track.scale); // v9
      out.writeBoolean(track.baby);
      out.writeInt(track.start); out.writeInt(track.frames.size());
      out.write(encode(track.frames, 1));
    }
  }

  private void readTracks(DataInputStream in, int format) throws IOException {
    for (int i = 0, n = in.readInt(); i < n; i++) {
      Track track = new Track();
      track.type = in.readUTF(); track.name = in.readUTF(); track.uuid = in.readUTF();
      byte[] item = new byte[in.readInt()]; in.readFully(item); track.item = new String(item, StandardCharsets.UTF_8);
      track.gear = new String[in.readByte()]; for (int k = 0; k < track.gear.length; k++) track.gear[k] = in.readUTF();
      track.ghost = in.readBoolean();
      // v9: per-track render scale + baby flag. Older files keep the defaults.
      if (format >= 9) { track.scale = in.readFloat(); track.baby = in.readBoolean(); }
      track.start = in.readInt();
      // Session tracks keep their bytes packed and are decoded only when asked for.
      if (session) { // session tracks keep their packed frames and decode on demand
        int count = in.readInt(); byte[] packed = new byte[in.readInt()]; in.readFully(packed);
        track.frames = new LazyFrames(packed, count, format);
      } else track.frames = decode(in, in.readInt(), format, 1);
      tracks.add(track);
    }
  }

  // Event frames are stored as deltas from the previous event.
  private void writeEvents(DataOutputStream out) throws IOException {
    out.writeInt(events.size());
    int last = 0;
    for (Event e : events) {
      // Deltas are signed ints, so an out-of-order event still reads back to its absolute frame.
      out.writeInt(e.frame - last); last = e.frame;
      out.writeByte(e.kind); out.writeUTF(e.id); out.writeInt(e.data);
      // The count is a signed byte on read, so v can hold at most 127 values. The values go out as
      // floats and lose double precision.
      out.writeByte(e.v.length);
      for (double d : e.v) out.writeFloat((float) d);
    }
  }

  private void readEvents(DataInputStream in) throws IOException {
    int n = in.readInt(), frame = 0;
    for (int i = 0; i < n; i++) {
      frame += in.readInt(); // back to absolute
      byte kind = in.readByte(); String id = in.readUTF(); int data = in.readInt();
      double[] v = new double[in.readByte()];
      for (int k = 0; k < v.length; k++) v[k] = in.readFloat();
      events.add(new Event(frame, kind, id, data, v));
    }
  }

  // Keys are mostly long runs, so run-length + varint is all this needs.
  void writeKeys(DataOutputStream out) throws IOException {
    // Null keys are written as length zero. readKeys turns any length of zero or less back into
    // null, so an empty array also loads as null.
    int[] keys = this.keys == null ? new int[0] : this.keys;
    out.writeInt(keys.length);
    ByteArrayOutputStream runs = new ByteArrayOutputStream();
    int i = 0;
    while (i < keys.length) {
      int end = i;
      while (end + 1 < keys.length && keys[end + 1] == keys[i]) end++;
      varint(runs, keys[i]);
      varint(runs, end - i + 1);
      i = end + 1;
    }
    out.writeInt(runs.size());
    runs.writeTo(out);
  }

  private int[] readKeys(DataInputStream in) throws IOException {
    int length = in.readInt();
    byte[] packed = new byte[in.readInt()];
    in.readFully(packed);
    // The packed bytes are consumed before the length check so the stream stays aligned for the
    // sections after keys.
    if (length <= 0) return null;
    int[] keys = new int[length];
    ByteArrayInputStream runs = new ByteArrayInputStream(packed);
    int at = 0;
    while (at < length) {
      int key = (int) readVarint(runs), run = (int) readVarint(runs);
      // This rejects a run that would fill past the array or never advance.
      if (run <= 0 || run > length - at) throw new IOException("bad key run");
      Arrays.fill(keys, at, at + run, key);
      at += run;
    }
    return keys;
  }

  static byte[] encode(List<float[]> frames) { return encode(frames, 2); }

  static byte[] encode(List<float[]> frames, int players) {
    // The capacity is a guess of about 8 bytes per player per frame.
    ByteArrayOutputStream out = new ByteArrayOutputStream(frames.size() * (8 * players));
    // Predictor state starts at zero on every call. decode starts the same way, which is what lets
    // a stream be read from its start.
    long[] last = new long[6 * players], second = new long[6 * players];
    int[] swing = new int[players];
    for (float[] frame : frames) for (int p = 0; p < players; p++) {
      // b is the player's offset in the frame, and s is its offset in the predictor state.
      int b = p * STRIDE, s = p * 6;
      // Each value is predicted by straight-line extrapolation from the two previous frames; only the error is stored.
      long[] value = {Math.round(frame[b] * POS), Math.round(frame[b + 1] * POS), Math.round(frame[b + 2] * POS),
          Math.round(frame[b + 3] * ANGLE), Math.round(frame[b + 4] * ANGLE), Math.round(frame[b + 5] * ANGLE)};
      for (int k = 0; k < 6; k++) {
        // Each value is predicted from the two previous frames and only the error is stored. With
        // last = 100 and second = 90 the guess is 110, so a value of 112 writes zigzag(2) = 4 in
        // one byte. On the first frame both are zero, so the full value is written.
        long linear = 2 * last[s + k] - second[s + k];
        varint(out, zigzag(value[k] - linear));
        second[s + k] = last[s + k]; last[s + k] = value[k];
      }
      // Swing in 1/200 steps, stored as the change from the last frame.
      int swingStep = Math.max(0, Math.min(200, Math.round(frame[b + 6] * 200.0F)));
      varint(out, zigzag(swingStep - swing[p]));
      swing[p] = swingStep;
      // Value 7 in the high nibble, the low 4 bits of value 8 below it, then value 8's next 8 bits.
      out.write(Math.max(0, Math.min(15, (int) frame[b + 7])) << 4 | (int) frame[b + 8] & 0xf);
      // Bits 4..11 of value 8. For 0x3A5 the first byte's low nibble is 5 and this byte is 0x3A.
      out.write((int) frame[b + 8] >> 4 & 0xff);
    }
    return out.toByteArray();
  }

  static List<float[]> decode(InputStream in, int frameCount, int format) throws IOException {
    return decode(in, frameCount, format, 2);
  }

  static List<float[]> decode(InputStream in, int frameCount, int format, int players) throws IOException {
    List<float[]> frames = new ArrayList<>(frameCount);
    long[] last = new long[6 * players], second = new long[6 * players];
    int[] swing = new int[players];
    for (int f = 0; f < frameCount; f++) {
      float[] frame = new float[STRIDE * players];
      for (int p = 0; p < players; p++) {
        int b = p * STRIDE, s = p * 6;
        long[] value = new long[6];
        for (int k = 0; k < 6; k++) {
          // This prediction must match encode exactly: same order, same zero start, and state kept
          // per player, or every later value drifts.
          long linear = 2 * last[s + k] - second[s + k];
          value[k] = linear + unzigzag(readVarint(in));
          second[s + k] = last[s + k]; last[s + k] = value[k];
          // Indices 3..5 are angles at 1/16, and 0..2 are positions at 1/256 block. For example, x
          // = 12.5 is stored as 3200.
          frame[b + k] = (float) (value[k] / (k >= 3 ? ANGLE : POS));
        }
        swing[p] += (int) unzigzag(readVarint(in));
        frame[b + 6] = swing[p] / 200.0F;
        int packed = in.read();
        frame[b + 7] = packed >> 4;
        frame[b + 8] = packed & 0xf;
        // Files before format 6 stored only the low 4 bits of value 8, so this second byte must
        // not be read for them.
        if (format >= 6) frame[b + 8] = (int) frame[b + 8] | in.read() << 4; // v6: upper bits of value 8
      }
      frames.add(frame);
    }
    return frames;
  }

  /**
   * This maps 0, -1, 1, -2 to 0, 1, 2, 3, so small errors of either sign stay one-byte varints.
   */
  static long zigzag(long v)   { return (v << 1) ^ (v >> 63); }
  static long unzigzag(long v) { return (v >>> 1) ^ -(v & 1); }

  static void varint(ByteArrayOutputStream out, long v) {
    // Seven bits are written per byte, low bits first, and a set high bit means more follow. For
    // example, 300 is written as 0xAC 0x02. Because of the unsigned shift, a negative value takes
    // ten bytes.
    while ((v & ~0x7FL) != 0) { out.write((int) ((v & 0x7F) | 0x80)); v >>>= 7; }
    out.write((int) v);
  }

  static long readVarint(InputStream in) throws IOException {
    // At most ten bytes are read. A longer chain of continuation bits is rejected rather than
    // shifted past 64.
    long v = 0; for (int shift = 0; shift < 64; shift += 7) {
      int b = in.read();
      if (b < 0) throw new IOException("replay ends early");
      v |= (long) (b & 0x7F) << shift;
      if ((b & 0x80) == 0) return v;
    }
    throw new IOException("bad varint");
  }
}
