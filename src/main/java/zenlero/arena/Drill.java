package zenlero.arena;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zenlero.Fight;
import zenlero.History;
import zenlero.ghost.GhostBrain;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Base of every drill. The arena starts a round with start(), ticks it with tick() and stops it
 * with stop(); the fight tracker and the arena pass your clicks, hits and hurts to the hooks.
 * A round runs for roundTicks(); at its end the summary, score and tips go to chat and History.
 */
public abstract class Drill {
    /** How the ghost behaves in the drill. */
    public enum Ghost { NONE, PATH, CHASE, FIGHT }

    /** One line of the drill panel. A bar below 0 draws no bar; a color of -1 is the default. */
    public record Row(String text, float bar, int color) {
        public Row(String text, int color) {
            this(text, -1f, color);
        }
    }

    /** Default round length: one minute at 20 ticks a second. */
    static final int ROUND_TICKS = 1200;
    /** How long a verdict call-out stays on the panel. */
    static final int VERDICT_TICKS = 30;
    /** Best score per board key, kept while the game runs. */
    static final Map<String, Integer> BEST = new HashMap<>();

    public int hits;
    public int clicks;
    protected int points;
    /** Ticks into the round. */
    protected int ticks;
    protected final RandomSource random = RandomSource.create();
    /** The ghost's setup as text, for mode(). */
    protected String difficulty = "normal";
    /** The last finished round's summary. */
    public String lastRound;

    private int left;
    /** Rounds started; the intro shows before the first. */
    private int rounds;
    private String verdictText;
    private int verdictColor;
    private int verdictAt = -VERDICT_TICKS;

    /**
     * The words that start a drill (/zenlero arena WORD, the K menu), in menu order. Two drills
     * share the id "horizon"; the 360 edge one goes by its board key, "horizon edge".
     */
    public static final List<String> WORDS = List.of("aim", "aim laggy", "aimcheat", "combo", "comboescape",
            "crit", "critpunish", "critread", "hitselect", "horizon", "horizon edge", "jumpreset", "mace",
            "potrange", "potchase", "spear", "spin", "spin freestyle", "strafe", "sumo", "wtap", "hitboxtest");

    /** A new drill for one of the WORDS; null for any other. */
    public static Drill of(String word) {
        return switch (word) {
            case "aim" -> new AimDrill(false, false);
            case "aim laggy" -> new AimDrill(true, false);
            case "aimcheat" -> new AimDrill(false, true);
            case "combo" -> new ComboDrill();
            case "comboescape" -> new ComboEscapeDrill();
            case "crit" -> new CritDrill();
            case "critpunish" -> new CritPunishDrill();
            case "critread" -> new CritReadDrill();
            case "hitselect" -> new HitSelectDrill();
            case "horizon" -> new HorizonDrill();
            case "horizon edge" -> new HorizonEdgeDrill();
            case "jumpreset" -> new JumpResetDrill();
            case "mace" -> new MaceDrill();
            case "potrange" -> new PotRangeDrill();
            case "potchase" -> new PotChaseDrill();
            case "spear" -> new SpearDrill();
            case "spin" -> new SpinDrill(false);
            case "spin freestyle" -> new SpinDrill(true);
            case "strafe" -> new StrafeDrill();
            case "sumo" -> new SumoDrill();
            case "wtap" -> new WTapDrill();
            case "hitboxtest" -> new HitboxTestDrill();
            default -> null;
        };
    }

    // ---- identity and text ----

    public abstract String name();

    public abstract String id();

    public abstract Ghost ghost();

    public abstract String intro();

    /** The scoring legend. */
    public abstract String hint();

    public abstract List<Row> rows();

    protected abstract String summary();

    protected abstract List<String> tips();

    /** What History logs as the mode. */
    public String mode() {
        return difficulty;
    }

    /** Board key: scores of one key are compared with each other. */
    String key() {
        return id();
    }

    /** Rows for a small panel. */
    public List<Row> compactRows() {
        return rows();
    }

    public int score() {
        return Math.max(0, points);
    }

    // ---- helpers ----

    /** Calls out a judged action and adds its points. */
    void verdict(String text, int color, int points) {
        this.points += points;
        verdictText = points == 0 ? text : text + (points > 0 ? " +" : " ") + points;
        verdictColor = color;
        verdictAt = ticks;
    }

    static int pct(double fraction) {
        return (int) Math.round(fraction * 100);
    }

    static int pct(int part, int whole) {
        return whole == 0 ? 0 : Math.round(part * 100f / whole);
    }

    List<String> list() {
        return new ArrayList<>();
    }

    /** Share of clicks that hit. */
    float accuracy() {
        return clicks == 0 ? 0 : (float) hits / clicks;
    }

    // ---- the round ----

    /** A new round: counters to zero, the timer full, and the intro before the first. */
    void start(Player player, ArenaGhost ghost) {
        hits = clicks = points = ticks = 0;
        verdictText = null;
        left = roundTicks();
        difficulty = Arena.SETTINGS.label();
        resetRound();
        if (rounds++ > 0) return;
        tell("§b" + name() + "§7: " + intro());
        tell("§7" + hint());
    }

    /** The drill ends; the arena goes back to a plain fight. */
    void stop() {
    }

    /** Clears the drill's own tallies for a new round. */
    protected void resetRound() {
    }

    protected int roundTicks() {
        return ROUND_TICKS;
    }

    /**
     * One tick of a running round, from the arena. Returns true when the round just ended; the
     * arena then sets up the next one and calls start() again.
     */
    boolean tick(Player player, ArenaGhost ghost, boolean paused) {
        if (paused) {
            whilePaused();
            return false;
        }
        ticks++;
        perTick(player, ghost);
        left--;
        TimeBar.show(this);
        if (left > 0) return false;
        finishRound();
        return true;
    }

    protected void perTick(Player player, ArenaGhost ghost) {
    }

    void whilePaused() {
    }

    /** Round end: summary, score and tips to chat, and a line in the history. */
    protected void finishRound() {
        lastRound = summary();
        int score = score();
        Integer best = BEST.get(key());
        if (best == null || score > best) BEST.put(key(), score);
        tell(String.format(Locale.ROOT, "§b%s§7 round over: score §f%d§7%s", name(), score,
                best == null ? "" : score > best ? " (new best, was " + best + ")" : " (best " + best + ")"));
        tell("§7" + lastRound);
        for (String tip : tips()) tell("§e➤ §7" + tip);
        History.drillRound(this, score);
    }

    public double roundSeconds() {
        return ticks / 20.0;
    }

    /** {rating, change} for rated drills; none is rated. */
    public double[] rating() {
        return null;
    }

    public int secondsLeft() {
        return (Math.max(0, left) + 19) / 20;
    }

    public float timeLeft() {
        return (float) left / roundTicks();
    }

    public BossEvent.BossBarColor barColor() {
        return BossEvent.BossBarColor.BLUE;
    }

    public String barNote() {
        return "";
    }

    /** What the HUD shows: name and score, the last verdict while it is fresh, then the rows. */
    public List<Row> panel(boolean compact) {
        List<Row> panel = new ArrayList<>();
        panel.add(new Row(String.format(Locale.ROOT, "%s · score %d", name(), score()), 0xFF55FFFF));
        if (verdictText != null && ticks - verdictAt < VERDICT_TICKS) panel.add(new Row(verdictText, verdictColor));
        panel.addAll(compact ? compactRows() : rows());
        int turn = turnBy();
        if (turn != 0) panel.add(new Row(turn < 0 ? "◀ turn left " + -turn + "°" : "turn right " + turn + "° ▶", 0xFFFFFF55));
        return panel;
    }

    static void tell(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null) mc.player.displayClientMessage(Component.literal(text), false);
    }

    // ---- your actions ----

    /** One of your hits on the drill's target; swing may be null. */
    void onHit(Fight.Swing swing, boolean landed) {
        hits++;
    }

    /** One attack click. */
    void onClick() {
        clicks++;
    }

    void onHurt() {
    }

    /** You took damage; the plain hook by default. */
    void onHurt(DamageSource source, float amount) {
        onHurt();
    }

    /** The fight tracker judged your answer to a hit you took. */
    void onCancel(Fight.Cancel cancel) {
    }

    /** A spear jab, with what its line went through. */
    void onJab(Collection<EntityHitResult> hits, boolean landed, boolean tooClose) {
    }

    /** Whether a hit on this entity is a drill hit. */
    boolean onEntityHit(Entity entity) {
        return Arena.isArenaEntity(entity);
    }

    /** Damage to anyone in the arena, before health changes. */
    void onDamage(LivingEntity target, Entity source, float amount) {
    }

    void onLanded(ArenaPotions.Landing landing) {
    }

    void onBlocked(LivingEntity attacker, LivingEntity defender, DamageSource source, boolean disabled) {
    }

    void onSmash(LivingEntity hitter, LivingEntity victim, double fall, float amount) {
    }

    void onBreak(LivingEntity victim, ItemStack piece) {
    }

    // ---- the ghost ----

    void moveGhost(Player player, ArenaGhost ghost) {
    }

    void placeGhost(ArenaGhost ghost) {
    }

    LivingEntity foe(ArenaGhost ghost, Player player) {
        return player;
    }

    /** True when the drill drove the ghost this tick. */
    boolean ghostActs(ArenaGhost ghost, LivingEntity foe, GhostBrain brain) {
        return false;
    }

    void ghostMoved(ArenaGhost ghost) {
    }

    void ghostSwung(ArenaGhost ghost, GhostBrain.Swing swing, boolean sprinting, boolean landed, boolean axe) {
    }

    boolean uppercuts(ArenaGhost ghost) {
        return Arena.SETTINGS.uppercut;
    }

    /** True when the ghost ignores hits and damage from this entity. */
    boolean shrugsOff(Entity source) {
        return false;
    }

    // ---- arena rules and kit ----

    boolean startsClose() {
        return false;
    }

    boolean locksYou() {
        return false;
    }

    boolean forgivesMisses() {
        return false;
    }

    boolean potions() {
        return false;
    }

    boolean potionKit() {
        return false;
    }

    boolean shields() {
        return true;
    }

    boolean windCharges() {
        return false;
    }

    /** Your kit for the drill; null for the normal one. */
    Kit.Loadout kitYou() {
        return null;
    }

    Kit.Loadout kitGhost() {
        return null;
    }

    void afterEquip(Player player, Kit.Loadout loadout, boolean full) {
    }

    /** World-space drawing, each frame. */
    void overlay() {
    }

    /** Degrees the view still has to turn; 0 for none. */
    public int turnBy() {
        return 0;
    }
}
