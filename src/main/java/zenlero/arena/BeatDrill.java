package zenlero.arena;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import zenlero.Fight;
import zenlero.beat.SongBeats;
import zenlero.beat.StreakPop;
import zenlero.beat.Track;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The beat drill: bots run at you from the track's lanes and reach the edge of your reach on
 * their notes' beats. Hit one and it dies with its note's sound; let one reach you and your
 * streak breaks. Every tenth streak pops up, and so does a failed run.
 */
public final class BeatDrill extends Drill {
    /** Ticks before the first beat, so the first bots have time to run in. */
    static final int LEAD_TICKS = 40;
    /** How long a bot runs before its beat, in ms. */
    static final double RUN_MS = 2000;
    /** Blocks a bot covers each ms. */
    static final double SPEED = 10 / RUN_MS;
    /** How far a bot is at its beat: its box is just inside a 3 block reach. */
    static final double EDGE = 3.25;
    /** A bot this close got through. */
    static final double THROUGH = 0.8;
    /** Degrees between lanes. */
    static final double LANE_DEGREES = 20;
    /** Misses in a row that fail the run. */
    static final int MISSES_TO_FAIL = 5;
    /** Ticks after the last beat, so its bot can get through. */
    static final int TAIL_TICKS = 20;

    /** A bot on its way, with its note. */
    private record Runner(BeatBot bot, Track.Note note, double hitMs) {}

    private final Track track;
    private final List<Track.Note> notes;
    private final List<Runner> running = new ArrayList<>();
    private ClientLevel level;
    private ArenaGhost hidden;
    private Vec3 center;
    private float yaw;
    /** The next note to send a bot for. */
    private int next;
    /** The bot your attack is on, from onEntityHit to onHit. */
    private Runner struck;
    /** The track's song while it plays. */
    private SoundInstance song;

    int streak, best, perfect, good, late, early, missed, missRun;
    boolean failed;

    public BeatDrill(Track track) {
        // A song's track gets its notes and tempo from the song's beats.
        this.track = track.isMusic() ? SongBeats.of(track) : track;
        // A file may list its notes in any order.
        notes = new ArrayList<>(this.track.notes);
        notes.sort(Comparator.comparingDouble(note -> note.beat));
    }

    /** When a note's bot reaches the edge of your reach, in ms into the round. */
    double hitMs(Track.Note note) {
        return LEAD_TICKS * 50.0 + note.beat * track.msPerBeat();
    }

    /** How far from you a bot is at a time, given when it reaches the edge of your reach. */
    static double distance(double hitMs, double nowMs) {
        return EDGE + SPEED * (hitMs - nowMs);
    }

    /** What a hit is called and worth. */
    record Grade(String name, int points, int color) {}

    /** The grade of a hit so many ms off its beat. */
    static Grade grade(double offMs) {
        double off = Math.abs(offMs);
        if (off <= 100) return new Grade("Perfect", 100, 0xFF55FF55);
        if (off <= 250) return new Grade("Good", 60, 0xFFFFFF55);
        return new Grade(offMs < 0 ? "Early" : "Late", 30, 0xFFFFAA00);
    }

    @Override
    public String name() {
        return "Beat drill";
    }

    @Override
    public String id() {
        return "beat";
    }

    /** Each track keeps its own best. */
    @Override
    String key() {
        return "beat " + track.name;
    }

    @Override
    public String mode() {
        return track.name;
    }

    @Override
    public Ghost ghost() {
        return Ghost.NONE;
    }

    @Override
    public String intro() {
        return "bots run at you from " + track.lanes() + (track.lanes() == 1 ? " lane" : " lanes") + " on the beats of \"" + track.name
                + "\". Hit each as it steps into your reach and lights up: it dies with its note.";
    }

    @Override
    public String hint() {
        return "Perfect +100 (0.1 s) · good +60 (0.25 s) · late +30 · " + MISSES_TO_FAIL
                + " bots through in a row fail the run";
    }

    @Override
    boolean locksYou() {
        return true;
    }

    @Override
    boolean shields() {
        return false;
    }

    @Override
    protected int roundTicks() {
        double last = notes.isEmpty() ? LEAD_TICKS * 50.0 : hitMs(notes.get(notes.size() - 1));
        return (int) Math.ceil(last / 50) + TAIL_TICKS;
    }

    @Override
    protected void resetRound() {
        streak = best = perfect = good = late = early = missed = missRun = next = 0;
        failed = false;
        struck = null;
    }

    @Override
    void start(Player player, ArenaGhost ghost) {
        super.start(player, ghost);
        clearBots();
        stopSong();
        level = (ClientLevel) player.level();
        hidden = ghost;
        center = player.position();
        yaw = player.getYRot();
    }

    @Override
    void stop() {
        clearBots();
        stopSong();
        if (hidden != null) {
            hidden.setInvisible(false);
            hidden.noPhysics = false;
            hidden.setNoGravity(false);
        }
    }

    @Override
    void moveGhost(Player player, ArenaGhost ghost) {
        // The arena's ghost is kept invisible and still; stop shows it again.
        ghost.setInvisible(true);
        ghost.noPhysics = true;
        ghost.setNoGravity(true);
        ghost.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    void placeGhost(ArenaGhost ghost) {
        ghost.setPos(Arena.hiddenSpot());
    }

    private void clearBots() {
        if (level != null) for (Runner r : running) level.removeEntity(r.bot.getId(), Entity.RemovalReason.DISCARDED);
        running.clear();
    }

    @Override
    boolean tick(Player player, ArenaGhost ghost, boolean paused) {
        if (super.tick(player, ghost, paused)) return true;
        if (!failed) return false;
        // A failed run ends at once; the arena starts the track over.
        finishRound();
        return true;
    }

    @Override
    protected void perTick(Player player, ArenaGhost ghost) {
        double now = ticks * 50.0;
        // The song starts on beat 0, so its beats come as their bots reach you.
        if (ticks == LEAD_TICKS && track.isMusic()) playSong();
        // Each bot sets off RUN_MS before its beat.
        while (next < notes.size() && hitMs(notes.get(next)) - RUN_MS <= now) {
            spawn(notes.get(next), next);
            next++;
        }
        for (Iterator<Runner> it = running.iterator(); it.hasNext(); ) {
            Runner r = it.next();
            double d = distance(r.hitMs, now);
            if (d <= THROUGH) {
                it.remove();
                level.removeEntity(r.bot.getId(), Entity.RemovalReason.DISCARDED);
                miss();
                continue;
            }
            r.bot.want = spot(r.note.lane, d);
            r.bot.setPos(r.bot.want);
            // It lights up once it is in your reach.
            r.bot.wantGlow = now >= r.hitMs;
        }
    }

    /** A point d blocks out along a lane; lane 0 is the leftmost. */
    private Vec3 spot(int lane, double d) {
        double a = Math.toRadians(yaw + (lane - (track.lanes() - 1) / 2.0) * LANE_DEGREES);
        return new Vec3(center.x - Math.sin(a) * d, center.y, center.z + Math.cos(a) * d);
    }

    private void spawn(Track.Note note, int slot) {
        BeatBot bot = new BeatBot(level, note.lane, slot);
        double hitMs = hitMs(note);
        bot.want = spot(note.lane, distance(hitMs, ticks * 50.0));
        float facing = (float) Math.toDegrees(Math.atan2(center.z - bot.want.z, center.x - bot.want.x)) - 90;
        bot.setYRot(facing);
        bot.setYHeadRot(facing);
        bot.yBodyRot = facing;
        bot.setPos(bot.want);
        bot.setOldPosAndRot();
        level.addEntity(bot);
        running.add(new Runner(bot, note, hitMs));
    }

    @Override
    boolean onEntityHit(Entity entity) {
        struck = null;
        for (Runner r : running) if (r.bot == entity) struck = r;
        return struck != null;
    }

    @Override
    void onHit(Fight.Swing swing, boolean landed) {
        Runner r = struck;
        struck = null;
        if (r == null) return;
        super.onHit(swing, landed);
        Grade grade = grade(ticks * 50.0 - r.hitMs);
        if (grade.points == 100) perfect++;
        else if (grade.points == 60) good++;
        else if (ticks * 50.0 < r.hitMs) early++;
        else late++;
        verdict(grade.name + " " + Track.pitchName(r.note.pitch), grade.color, grade.points);
        sound(r);
        // The bot dies with its note.
        r.bot.setHealth(0);
        running.remove(r);
        level.removeEntity(r.bot.getId(), Entity.RemovalReason.KILLED);
        streak++;
        best = Math.max(best, streak);
        missRun = 0;
        if (StreakPop.due(streak)) StreakPop.show(streak);
    }

    /** A bot got through: the streak breaks, and too many in a row fail the run. */
    void miss() {
        missed++;
        streak = 0;
        verdict("Miss", 0xFFFF5555, 0);
        if (++missRun >= MISSES_TO_FAIL && !failed) {
            failed = true;
            StreakPop.failed();
        }
    }

    private void sound(Runner r) {
        Identifier id = Identifier.tryParse(Track.soundId(r.note.sound));
        if (id == null) return; // not a sound id: the bot dies quietly
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(id, SoundSource.RECORDS, r.note.volume,
                Track.pitchFactor(r.note.pitch), random, false, 0, SoundInstance.Attenuation.LINEAR,
                r.bot.getX(), r.bot.getY(), r.bot.getZ(), false));
    }

    private void playSong() {
        Identifier id = Identifier.tryParse(track.music);
        if (id == null) return;
        song = new SimpleSoundInstance(id, SoundSource.RECORDS, 1f, 1f, random, false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
        Minecraft.getInstance().getSoundManager().play(song);
    }

    private void stopSong() {
        if (song != null) Minecraft.getInstance().getSoundManager().stop(song);
        song = null;
    }

    @Override
    public List<Row> rows() {
        int done = perfect + good + late + early + missed;
        return List.of(
                new Row(String.format(Locale.ROOT, "♪ %s · %.0f bpm · %d %s", track.name, track.tempo(), track.lanes(),
                        track.lanes() == 1 ? "lane" : "lanes"), 0xFFFFFFFF),
                new Row(String.format(Locale.ROOT, "Streak %d · best %d", streak, best), streak >= 10 ? 0xFF55FF55 : 0xFFFFFFFF),
                new Row(String.format(Locale.ROOT, "Perfect %d · good %d · late %d · early %d · missed %d", perfect, good, late, early, missed), 0xFFAAAAAA),
                new Row(String.format(Locale.ROOT, "Notes %d of %d", done, notes.size()), notes.isEmpty() ? 0 : (float) done / notes.size(), 0xFFAAAAAA));
    }

    @Override
    protected String summary() {
        int hit = perfect + good + late + early;
        return String.format(Locale.ROOT, "%s%s: %d of %d notes hit (%d%%) · perfect %d · good %d · late %d · early %d · best streak %d",
                failed ? "Failed " : "", track.name, hit, notes.size(), pct(hit, notes.size()), perfect, good, late, early, best);
    }

    @Override
    protected List<String> tips() {
        List<String> tips = list();
        int hit = perfect + good + late + early;
        if (failed) tips.add(MISSES_TO_FAIL + " bots in a row got through. Turn to a bot's lane before its beat and swing when it lights up.");
        else if (late > perfect) tips.add("Most hits came late: swing as the bot steps into your reach, not when it is on you.");
        else if (early > perfect) tips.add("Most hits came early: wait for the bot to light up before you swing.");
        if (!failed && hit == notes.size() && perfect * 10 >= hit * 9) tips.add("Clean run. Try a faster track, or make one: /zenlero beat editor.");
        return tips;
    }
}
