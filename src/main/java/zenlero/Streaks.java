package zenlero;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import zenlero.arena.Arena;
import zenlero.arena.BeatDrill;
import zenlero.client.ClientMods;
import zenlero.replay.Recorder;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.slf4j.LoggerFactory;

/** Tracks your kills, assists and hit combo, and draws them on the HUD. */
public final class Streaks {
    /** How recent your hit has to be for the next death to count as yours. */
    static final long KILL_CREDIT_MS = 5_000L;
    /** How long a death waits for a kill message before it is decided. */
    static final long MESSAGE_WAIT_MS = 1000L;

    /**
     * A null by means an unnamed hurt that could not be tied to your hit, which decides the death
     * as not yours.
     */
    private record Hurt(Entity by, long at) {}
    public record Death(String victim, String killer) {}

    // Who last hurt each player we watched. Only another player (or an
    // unnamed hurt) replaces the attacker.
    private static final Map<Entity, Hurt> lastHurtBy = new WeakHashMap<>();
    // Victims a kill message named, so the death hook does not count them
    // a second time.
    private static final Map<UUID, Long> saidAt = new HashMap<>();

    /** When each kill credited to you happened, keyed by uuid so it survives
     * the entity leaving the render distance. */
    private static final Map<UUID, Long> countedIds = new HashMap<>();

    // Deaths waiting for a kill message before they are decided, and deaths
    // already decided.
    private static final Map<Entity, Long> waiting = new WeakHashMap<>();
    private static final Map<Entity, Long> decided = new WeakHashMap<>();
    private static boolean messagesSeen;
    /** Servers seen announcing YOUR kills, so silence there means not yours. */
    private static final Set<String> announcesYours = new HashSet<>();
    /**
     * comboN at or above this means a combo is running; 0 means none.
     */
    static final int COMBO_FROM = 1;

    private static String serverKey() {
        ServerData server = Minecraft.getInstance().getCurrentServer();
        // With no current server, every such session shares one key.
        return server == null ? "" : server.ip;
    }
    /** When each watched entity was last hit, and when each one was counted as
     * your kill. Both weak: the map must not own entities. */
    private static final Map<Entity, Long> hitAt = new WeakHashMap<>();
    private static final Map<Entity, Long> counted = new WeakHashMap<>();
    private static int kills;
    /** The level the current kills belong to; a world change drops the count. */
    private static Object world;
    /** start ns of the animation; 0 when nothing is showing */
    private static long killAt;
    private static String killText;
    private static String killLabel;
    /** Who died, drawn under the kill text. Null for kills. */
    private static String killName;
    /** You hit them shortly before they died to someone else. */
    static final long ASSIST_MS = 10_000L;
    /** Assists since your last death, kept apart from the kill streak. */
    private static int assists;
    /** when you last hit them, by uuid */
    private static final Map<UUID, Long> hitIds = new HashMap<>();
    /** their death we already counted as an assist, so close deaths do not
     * stack one hit into several assists */
    private static final Map<UUID, Long> assistedIds = new HashMap<>();
    /**
     * RGB only; the alpha is ORed into the top byte when drawn.
     */
    private static int killColor;
    /** Length of the kill animation. */
    private static final long KILL_NS = 900 * 2_000_000L;
    /** comboAt drives the snap-in, comboHitAt the heat and the end fade. */
    private static long comboAt;
    private static long comboHitAt;
    private static int comboN;
    private static boolean comboEnded;
    /** Latest fight combo number seen. */
    private static int lastFightCombo;

    private Streaks() {}

    private static boolean off() {
        return Arena.drill() instanceof BeatDrill;
    }

    /** Records a hit on another player and advances the combo when the fight
     * combo number changed. */
    public static void onHit(Entity entity, int combo, float damage) {
        // Compared before the player check below, so a hit on any entity can advance the combo.
        boolean newCombo = combo != lastFightCombo;

        if (entity instanceof Player p && p != Minecraft.getInstance().player) {
            long now = System.currentTimeMillis();
            hitAt.put(entity, now);
            hitIds.put(entity.getUUID(), now);
            // Each entry is {ms, float bits of the damage}; damageWithin casts back to int to
            // decode it.
            damageTo.computeIfAbsent(entity.getUUID(), u -> new ArrayList<>())
                    .add(new long[]{now, Float.floatToIntBits(damage)});
            if (LOG) LoggerFactory.getLogger("zenlero").info(
                    String.format(Locale.ROOT, "[ZenleRo] hit %s for %.1f%s",
                            entity.getName().getString(), damage,
                            damage == 0 ? " (into its invulnerability)" : ""));
        }

        if (!newCombo) return;
        // A lower number, or a combo that already ended, starts a new one.
        boolean begin = !(combo >= lastFightCombo && comboN >= COMBO_FROM && !comboEnded);
        lastFightCombo = combo;

        if (ClientMods.get().hitCombo && !off()) {
            if (begin) comboAt = System.nanoTime();
            comboN = begin ? COMBO_FROM : comboN + 1;
            comboHitAt = System.nanoTime();
            comboEnded = false;
        }
    }

    /** Hits in your combo. */
    public static int combo() { return comboN; }
    /** Kills since you last died; what the streak animation shows. */
    public static int kills() { return kills; }

    /** Ends the running combo; it then fades out. */
    public static void comboBroken() {
        if (comboN >= COMBO_FROM && !comboEnded) {
            comboEnded = true;
            comboHitAt = System.nanoTime();
        }
    }

    /** A player died: credit the kill now, or wait for a kill message. */
    public static void onDeath(LivingEntity who) {
        if (who == Minecraft.getInstance().player) {
            died();
            return;
        }
        // tick calls onDeath on every tick while a hit entity lies dead. The decided and waiting
        // checks keep that from counting one death again.
        if (!(who instanceof Player) || decided.containsKey(who) || waiting.containsKey(who)) return;
        // A kill message already named this death.
        Long said = saidAt.get(who.getUUID());
        // The same 3 s window that tick uses to prune saidAt.
        if (said != null && System.currentTimeMillis() - said < 3000L) {
            decided.put(who, System.currentTimeMillis());
            return;
        }
        // Arena entities skip the wait and are decided at once from the hurts.
        if (messagesSeen && !Arena.isArenaEntity(who)) {
            // The kill message and the death can arrive in either order:
            // wait for the message instead of deciding now.
            waiting.put(who, System.currentTimeMillis());
            return;
        }
        decideByHurts(who);
    }

    /** True when the damage looks like it came from the world or an effect,
     * not from another player. */
    private static boolean selfInflicted(LivingEntity who, DamageSource src) {
        if (src.is(DamageTypeTags.IS_FIRE) || src.is(DamageTypeTags.IS_FALL)
                || src.is(DamageTypeTags.IS_DROWNING) || src.is(DamageTypeTags.IS_FREEZING)
                || src.is(DamageTypes.MAGIC) || src.is(DamageTypes.WITHER)
                || src.is(DamageTypes.STARVE) || src.is(DamageTypes.CACTUS)) return true;
        return who.isOnFire() || who.hasEffect(MobEffects.POISON)
                || who.hasEffect(MobEffects.WITHER);
    }

    /** Your ping in ms, 0 when unknown. */
    private static long roundTrip() {
        Minecraft mc = Minecraft.getInstance();
        var info = mc.getConnection() == null || mc.player == null ? null
                : mc.getConnection().getPlayerInfo(mc.player.getUUID());
        return info == null ? 0 : Math.max(0, info.getLatency());
    }

    /** Who hurt them last, and close enough to now for it to be your kill? */
    private static void decideByHurts(LivingEntity who) {
        Minecraft mc = Minecraft.getInstance();
        long now = System.currentTimeMillis();
        Hurt hurt = lastHurtBy.get(who);
        Long shot = hitAt.get(who);
        // Marked decided before crediting, so the repeated calls from tick stop here.
        decided.put(who, now);
        boolean mine;
        // The last recorded hurt wins over your own hit time. A later hurt by someone else, or an
        // unproven one, means not yours even if you hit them recently.
        if (hurt != null) {
            mine = hurt.by() == mc.player && now - hurt.at() <= KILL_CREDIT_MS;
        } else {
            mine = shot != null && now - shot <= KILL_CREDIT_MS;
        }
        if (mine) credit(who); else assistMaybe(who.getUUID(), who.getName().getString());
        if (!mine && LOG) LoggerFactory.getLogger("zenlero").info(
                "[ZenleRo] {} died: not your kill (last hurt by {})",
                who.getName().getString(), hurt == null
                        ? (shot == null ? "nobody you saw" : "you, " + (now - shot) + " ms ago")
                        : hurt.by() == mc.player ? "you, " + (now - hurt.at()) + " ms ago"
                            : hurt.by() == null ? "another player" : hurt.by().getName().getString());
    }

    private static void credit(LivingEntity who) {
        counted.put(who, System.currentTimeMillis());
        decided.put(who, System.currentTimeMillis());
        countedIds.put(who.getUUID(), System.currentTimeMillis());
        Recorder.onKill(who.getName().getString());
        kill();
    }

    /** Called on every hurt of another player: remembers who hurt them. */
    public static void onDamage(LivingEntity who, DamageSource by) {
        if (!(who instanceof Player) || who == Minecraft.getInstance().player) return;
        if (by.getEntity() instanceof Player p && p != who) {
            lastHurtBy.put(who, new Hurt(p, System.currentTimeMillis()));
        } else if (by.getEntity() == null && !selfInflicted(who, by)) {
            // Unnamed hurt: yours when it lands within your ping of your own
            // hit on them, otherwise nobody's.
            long now = System.currentTimeMillis();
            Long hit = hitAt.get(who);
            // Accepts an unnamed hurt from 50 ms before your hit up to your ping + 250 ms after
            // it. At 80 ms ping, a hurt up to 330 ms after your hit is yours.
            boolean proven = hit != null && now - hit >= -50L && now - hit <= roundTrip() + 250;
            lastHurtBy.put(who, new Hurt(proven ? Minecraft.getInstance().player : null, now));
        }
        // Records your hits that arrive as damage events, as well as those reported to onHit.
        if (by.getEntity() == Minecraft.getInstance().player) {
            hitIds.put(who.getUUID(), System.currentTimeMillis());
        }
    }

    public static void chat(Component c) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        var d = deathIn(c);
        if (d == null || d.victim() == null) return;
        messagesSeen = true;
        String me = mc.player.getName().getString();
        if (d.victim().equals(me)) {
            Recorder.onYouDied(d.killer());
            died();
            return;
        }
        long now = System.currentTimeMillis();
        // The same death named twice: count it once.
        var said = uuidOf(d.victim());
        if (said != null) {
            Long seen = saidAt.get(said);
            // The same victim named again within 3 s is one death. With no uuid found there is no
            // dedupe.
            if (seen != null && now - seen < 3000L) return;
            saidAt.put(said, now);
        }
        var entity = playerNamed(d.victim());
        boolean mine = me.equals(d.killer());
        // A death already credited inside the last 10s is this message
        // describing that kill, not a second one.
        Long countedAt = said == null ? null : countedIds.get(said);
        boolean alreadyCounted = countedAt != null
                && now - countedAt < ASSIST_MS;
        if (entity != null) {
            waiting.remove(entity);
            decided.put(entity, now);
        }
        if (mine) announcesYours.add(serverKey());
        // The earlier assist on this victim becomes the kill, so the assist count gives it back.
        if (mine && said != null) {
            Long earlier = assistedIds.remove(said);
            if (earlier != null && now - earlier < ASSIST_MS) assists = Math.max(0, assists - 1);
        }
        if (mine && !alreadyCounted) {
            if (entity != null) counted.put(entity, now);
            if (said != null) countedIds.put(said, now);
            Recorder.onKill(d.victim());
            kill();
        } else if (mine) {
            // Already counted: record the event without a second streak count.
            Recorder.onKill(d.victim());
        } else if (alreadyCounted) {
            // It was somebody else's kill: undo the streak count.
            Recorder.onKillTakenBack(d.victim());
            if (entity != null) {
                counted.remove(entity);
            }
            countedIds.remove(said);
            kills = Math.max(0, kills - 1);
            killAt = 0;
        }
        // A death undone just above can still count as an assist.
        if (!mine && said != null) assistMaybe(said, d.victim());
        if (LOG) LoggerFactory.getLogger("zenlero").info(
                "[ZenleRo] kill message: {} by {} ({}{})", d.victim(), d.killer(),
                mine ? "yours" : "not yours", !mine && alreadyCounted ? ", the count from your hit taken back" : "");
    }

    /** Who died and by whom: translatable death keys and plain kill lines
     * both land here. */
    public static Death deathIn(Component c) {
        if (c.getContents() instanceof TranslatableContents t) {
            // Only death.* keys are read. Argument 0 is the victim and argument 1, when present,
            // the killer.
            if (!t.getKey().startsWith("death.")) return null;
            var a = t.getArgs();
            return a.length == 0 ? null
                    : new Death(nameIn(a[0]), a.length > 1 ? nameIn(a[1]) : null);
        }
        String stripped = ChatFormatting.stripFormatting(c.getString());
        return stripped == null ? null : killLine(stripped);
    }

    // English kill words by role: PASSIVE words put the victim first ("X was
    // killed by Y"), ACTIVE words put the killer first ("X slew Y"). A line
    // with neither between the names returns null.
    private static final Pattern PASSIVE =
            Pattern.compile("\\b(by|to)\\b");
    private static final Pattern ACTIVE =
            Pattern.compile("\\b(killed|slew|eliminated|defeated|destroyed|"
                    + "murdered|slaughtered|shot|sniped|knocked|finished|pummeled|obliterated|"
                    + "annihilated|wrecked|smashed|exploded|struck)\\b");

    /** Word equality, not containment: "toast" must not place "ast". */
    private static int wordAt(String hay, String word, int from) {
        // Tries each occurrence in turn, so a name inside a longer word does not hide a later
        // whole-word match.
        for (int i = hay.indexOf(word, from); i >= 0; i = hay.indexOf(word, i + 1)) {
            boolean left = i == 0 || !isNameChar(hay.charAt(i - 1));
            boolean right = i + word.length() >= hay.length()
                    || !isNameChar(hay.charAt(i + word.length()));
            if (left && right) return i;
        }
        return -1;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /** Who died and by whom in a plain kill line: two online players with a
     * role word between them. */
    static Death killLine(String s) {
        var net = Minecraft.getInstance().getConnection();
        // Lines over 200 characters, or with no connection, are never read as kills.
        if (net == null || s.length() > 200) return null;
        List<String> names = new ArrayList<>();
        for (var info : net.getOnlinePlayers()) names.add(info.getProfile().name());
        String victim = null, killer = null;
        int vAt = Integer.MAX_VALUE;
        for (String name : names) {
            int at = wordAt(s, name, 0);
            // Takes the earliest name in the line. It is called the victim, but for an active line
            // it turns out to be the killer.
            if (at >= 0 && at < vAt) { vAt = at; victim = name; }
        }
        if (victim == null) return null;
        int afterV = vAt + victim.length();
        // A name after '<' or ':', or followed by ':' or '>', is a chat
        // message, not a kill line.
        String before = s.substring(0, vAt);
        if (before.contains("<") || before.contains(":") ||
                (afterV < s.length() && (s.charAt(afterV) == ':' || s.charAt(afterV) == '>'))) return null;
        int kAt = Integer.MAX_VALUE;
        for (String name : names) {
            if (name.equals(victim)) continue;
            // The second name is searched only after the end of the first one.
            int at = wordAt(s, name, afterV);
            if (at >= 0 && at < kAt) { kAt = at; killer = name; }
        }
        if (killer == null) return null;
        String between = s.substring(afterV, kAt).toLowerCase(Locale.ROOT);
        // More than 40 characters between the names, or a colon, is not a kill line.
        if (between.contains(":") || between.length() > 40) return null;
        // Passive is tested first, so "A was killed by B" makes A the victim even though "killed"
        // is also an active word.
        if (PASSIVE.matcher(between).find()) return new Death(victim, killer);
        // The first name did the killing here, so the names swap into Death(victim, killer).
        if (ACTIVE.matcher(between).find()) return new Death(killer, victim);
        // No role word between them: refuse rather than guess.
        return null;
    }

    /** The name a kill-message argument refers to: the player behind a
     * show_entity hover first, then the insertion text, then the visible text. */
    private static String nameIn(Object arg) {
        if (arg instanceof Component c) {
            for (Component part : c.toFlatList()) {
                Style s = part.getStyle();
                if (s.getHoverEvent() instanceof HoverEvent.ShowEntity e) {
                    String name = nameOf(e.entity().uuid);
                    if (name != null) return name;
                }
                // The first part with an insertion wins, even when a later part carries an entity
                // hover.
                if (s.getInsertion() != null) return s.getInsertion();
            }
            return c.getString();
        }
        return String.valueOf(arg);
    }

    public static UUID uuidOf(String name) {
        var net = Minecraft.getInstance().getConnection();
        if (net != null)
            for (var info : net.getOnlinePlayers())
                if (info.getProfile().name().equals(name)) return info.getProfile().id();
        var who = playerNamed(name);
        return who == null ? null : who.getUUID();
    }

    private static String nameOf(UUID uuid) {
        var net = Minecraft.getInstance().getConnection();
        var info = net == null ? null : net.getPlayerInfo(uuid);
        if (info != null) return info.getProfile().name();
        var level = Minecraft.getInstance().level;
        var who = level == null ? null : level.getPlayerByUUID(uuid);
        return who == null ? null : who.getName().getString();
    }

    private static Player playerNamed(String name) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || name == null) return null;
        for (var p : mc.level.players())
            if (p.getName().getString().equals(name)) return p;
        return null;
    }

    /** The arena reports this as your kill; count it once. */
    public static void arenaKill(LivingEntity who) {
        // One credit per entity while its counted entry stays.
        if (!counted.containsKey(who)) {
            counted.put(who, System.currentTimeMillis());
            kill();
        }
    }

    private static final boolean LOG = Dev.flag("zenlero.streakLog");

    /** Damage your hits must have done within the assist window to count. */
    static final float ASSIST_DAMAGE = 4;
    /** A hit this recent counts as an assist whatever its damage. */
    static final long ASSIST_GRACE_MS = 3000;

    private static void assistMaybe(UUID uuid, String victim) {
        long now = System.currentTimeMillis();
        Long last = hitIds.get(uuid);
        // An assist needs a hit within 10 s, plus either 4 damage in those 10 s or a hit within
        // the last 3 s. One 2.5 damage hit 5 s ago gives none; the same hit 2 s ago gives one.
        if (last == null || now - last > ASSIST_MS) return;
        float lately = damageWithin(uuid, now - ASSIST_MS);
        if (lately < ASSIST_DAMAGE && now - last > ASSIST_GRACE_MS) {
            if (LOG) LoggerFactory.getLogger("zenlero").info(String.format(Locale.ROOT,
                    "[ZenleRo] no assist on %s: your hits did %.1f (under %.1f) and the last was %d ms before",
                    victim, lately, ASSIST_DAMAGE, now - last));
            return;
        }
        Long earlier = assistedIds.get(uuid);
        // At most one assist per victim per 10 s.
        if (earlier != null && now - earlier < ASSIST_MS) return;
        assistedIds.put(uuid, now);
        assists++;
        if (LOG) LoggerFactory.getLogger("zenlero").info(
                String.format(Locale.ROOT, "[ZenleRo] assist %d on %s (your hits did %.1f, the last %d ms before)",
                        assists, victim, lately, now - last));
        // An assist takes over the animation, replacing any kill still showing.
        if (ClientMods.get().killStreak && !off()) {
            killText = String.valueOf(assists);
            killLabel = "ASSIST";
            killName = victim;
            killColor = 0x55FFFF;
            killAt = System.nanoTime();
            return;
        }
    }

    /** Assists since your last death. */
    public static int assists() { return assists; }
    /** When and for how much you hit each player, recent ones only. */
    private static final Map<UUID, List<long[]>> damageTo = new HashMap<>();

    /** Size of the combo counter. */
    public static final int COMBO_W = 44, COMBO_H = 24;

    /** Sum of your damage to one player since {@code since} (ms). */
    private static float damageWithin(UUID uuid, long since) {
        float sum = 0;
        var hits = damageTo.get(uuid);
        if (hits != null) for (long[] h : hits) if (h[0] >= since) sum += Float.intBitsToFloat((int) h[1]);
        return sum;
    }

    /** The damage a hit does: the attack damage at this charge, times 1.5
     * for a critical hit. */
    public static float hitDamage(Player me, float charge, boolean critical) {
        // Charge is squared: at charge 0.5 the factor is 0.2 + 0.25 * 0.8 = 0.4. At full charge, 7
        // attack damage does 7, or 10.5 on a critical.
        float base = (float) Fight.attackDamage(me) * (0.2F + charge * charge * 0.8F);
        return base * (critical ? 1.5F : 1.0F);
    }

    private static void kill() {
        kills++;
        if (LOG) LoggerFactory.getLogger("zenlero").info("[ZenleRo] kill streak {}", kills);
        if (ClientMods.get().killStreak && !off()) {
            killText = String.valueOf(kills);
            // Yellow, gold from 3, red from 5, pink from 10.
            killColor = kills >= 10 ? 0xFF55FF :
                        kills >= 5 ? 0xFF5555 :
                        kills >= 3 ? 0xFFAA00 :
                                     0xFFFF55;
            killLabel = kills == 1 ? "KILL" : "KILL STREAK";
            // Cleared so a kill does not show the name left by an earlier assist.
            killName = null;
            killAt = System.nanoTime();
            return;
        }
    }

    /**
     * The combo is left alone.
     */
    public static void died() {
        kills = 0;
        assists = 0;
        Recorder.onYouDied(null);
    }

    public static void tick(Minecraft mc) {
        // A new level starts everything over.
        if (mc.level != world) {
            world = mc.level;
            kills = 0;
            assists = 0;
            hitIds.clear();
            assistedIds.clear();
            damageTo.clear();
            hitAt.clear();
            counted.clear();
            comboN = 0;
            lastHurtBy.clear();
            saidAt.clear();
            countedIds.clear();
            waiting.clear();
            decided.clear();
            messagesSeen = false;
            // announcesYours is kept across worlds.
        }
        if (mc.player == null) return;
        // Waiting deaths whose window ran out with no kill message.
        if (!waiting.isEmpty()) {
            long now = System.currentTimeMillis();
            var each = waiting.entrySet().iterator();
            while (each.hasNext()) {
                var e = each.next();
                // A death waits MESSAGE_WAIT_MS (1 s) for its kill message.
                if (now - e.getValue() < MESSAGE_WAIT_MS) continue;
                each.remove();
                // A weak key may already be gone, which instanceof rejects.
                if (e.getKey() instanceof LivingEntity who && !decided.containsKey(who)) {
                    // A server that announces your kills stayed silent: not
                    // yours, though it can still be an assist.
                    boolean announcing = announcesYours.contains(serverKey());
                    // Here the server's silence decides the death, not the hurt records.
                    if (announcing) {
                        decided.put(who, now);
                        if (LOG) LoggerFactory.getLogger("zenlero").info(
                                "[ZenleRo] {} died with no kill message on a server that announces yours: not your kill",
                                who.getName().getString());
                        assistMaybe(who.getUUID(), who.getName().getString());
                    } else decideByHurts(who);
                }
            }
        }
        if (mc.player.isDeadOrDying()) {
            // Only resets when there is something to reset, so while you lie dead
            // Recorder.onYouDied is called once, not every tick.
            if (kills > 0 || assists > 0) died();
            return;
        }
        long now = System.currentTimeMillis();
        // Entries expire only for entities alive again. A dead one stays marked, so the hitAt loop
        // below does not decide its death again.
        counted.entrySet().removeIf(e -> now - e.getValue() > 3000L && e.getKey() instanceof LivingEntity le && !le.isDeadOrDying());
        decided.entrySet().removeIf(e -> now - e.getValue() > 3000L && e.getKey() instanceof LivingEntity le && !le.isDeadOrDying());
        countedIds.values().removeIf(t -> now - t > ASSIST_MS);
        hitIds.values().removeIf(t -> now - t > ASSIST_MS);
        damageTo.values().forEach(hits -> hits.removeIf(h -> now - h[0] > ASSIST_MS));
        damageTo.values().removeIf(List::isEmpty);
        assistedIds.values().removeIf(t -> now - t > ASSIST_MS);
        saidAt.values().removeIf(t -> now - t > 3000L);
        // onDeath never changes hitAt, so iterating it here is sound.
        for (var e : hitAt.entrySet()) {
            if (e.getKey() instanceof LivingEntity le && le.isDeadOrDying()) onDeath(le);
        }
        // A combo with no new hit for 2.5 s ends and starts its fade.
        if (comboN >= COMBO_FROM && !comboEnded && System.nanoTime() - comboHitAt > 2_500_000_000L) {
            comboEnded = true;
            comboHitAt = System.nanoTime();
        }
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gui.hud.isHidden()) return;
        Font font = mc.font;
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        if (killAt != 0) {
            // One timeline t in (0,1) drives both the pulse and the shrink.
            float t = (System.nanoTime() - killAt) / (float) KILL_NS;
            if (t >= 1f) { killAt = 0; return; }
            float t2 = t * t, t3 = t2 * t;
            // The polynomial is 0 at t = 0 and 1 at t = 1 (10.25 - 24.95 + 25.5 - 13.8 + 4 = 1),
            // so the pulse starts and ends at sin(0) = sin(pi) = 0 and swells in between.
            float pulse = Math.abs((float) Math.sin(Math.PI * (
                    10.25f * t3 * t2 - 24.95f * t2 * t2 + 25.5f * t3
                    - 13.8f * t2 + 4f * t)));
            // Squashes the width with cos(900 degrees * pulse); the 0.06 floor keeps the text from
            // collapsing to zero width.
            float shake = Math.max(0.06f, (float) Math.abs(Math.cos(Math.toRadians(900 * pulse))));
            // The last 15% fades out.
            int a = (int) (255 * Math.min(1, (1 - t) / 0.15f));
            // Scales a text line to about 20% of the screen height at full pulse.
            float base = h * 0.2f / font.lineHeight;
            float s = base * (0.22f + 0.78f * pulse);
            var p = g.pose();
            p.pushMatrix();
            p.translate(w / 2f, h * 0.30f);
            // Rocks within +-6 degrees.
            p.rotate((float) Math.toRadians(6 * Math.cos(t * 8)));
            p.scale(shake * s, s);
            // The number, then its label under it at 30%.
            g.centeredText(font, killText, 0, -font.lineHeight + 1, (a << 24) | killColor);
            p.scale(0.3f, 0.3f);
            g.centeredText(font, killLabel, 0, 1, (a << 24) | 0xFFFFFF);
            if (killName != null)
                g.centeredText(font, killName, 0, 2 + font.lineHeight, (a << 24) | 0xFFFFFF);
            p.popMatrix();
        }
    }

    /** Whether the combo counter shows; clears the combo once its end fade is over. */
    public static boolean comboShowing() {
        if (comboN >= COMBO_FROM && !off()) {
            // Clears the combo 0.6 s after it ended, the same span drawCombo fades over.
            if (comboEnded && System.nanoTime() - comboHitAt > 600_000_000L) {
                comboN = 0;
                comboEnded = false;
                return false;
            }
            return true;
        }
        return false;
    }

    private static final int[] SAMPLES = {1, 3, 5, 8};
    /** How long the counter's color takes to fade to a new one. */
    static final long FADE_NS = 350_000_000L;

    static int comboColor(int n) {
        return n >= 7 ? 0xFF4545 :
               n >= 4 ? 0xFFEE33 :
               n >= 2 ? 0x33EEFF :
                        0x44FF44;
    }

    /** The color the counter shows, fading from the last one so a change
     * eases in instead of snapping. */
    private static int shownFrom = 0x44FF44, shownTo = 0x44FF44;
    private static long shownAt;

    private static int shownColor(int base, long now) {
        if (base != shownTo) {
            // A change mid-fade restarts from the color currently shown, not from the old target,
            // so the counter never jumps.
            shownFrom = mix(shownFrom, shownTo, fadeDone(now));
            shownTo = base;
            shownAt = now;
        }
        return mix(shownFrom, shownTo, fadeDone(now));
    }

    // Smoothstep over the fade's own clock.
    private static float fadeDone(long now) {
        float p = Math.min(1f, (now - shownAt) / (float) FADE_NS);
        // Smoothstep: 0 at the start, 1 once FADE_NS has passed, easing at both ends.
        return p * p * (3 - 2 * p);
    }

    /** Mixes two colors, stretching the result back up to the mixed
     * brightness of the ends so a fade does not dip dark in the middle. */
    static int mix(int a, int b, float p) {
        float q = 1 - p;
        float r = (a >> 16 & 0xFF) * q + (b >> 16 & 0xFF) * p;
        float g = (a >> 8 & 0xFF) * q + (b >> 8 & 0xFF) * p;
        float bl = (a & 0xFF) * q + (b & 0xFF) * p;
        float target = maxChannel(a) * q + maxChannel(b) * p;
        float old = Math.max(r, Math.max(g, bl));
        // Restores brightness lost in the mix. Mixing 0xFF0000 and 0x00FF00 at 0.5 gives (127,
        // 127, 0) against a target of 255, so the boost is 2 and the result is (255, 255, 0). The
        // old > 0 test keeps black from dividing by zero.
        if (old > 0 && old < target) {
            float boost = target / old;
            r = Math.min(255, r * boost);
            g = Math.min(255, g * boost);
            bl = Math.min(255, bl * boost);
        }
        return (int) r << 16 | (int) g << 8 | (int) bl;
    }

    private static int maxChannel(int rgb) {
        return Math.max(rgb >> 16 & 0xFF, Math.max(rgb >> 8 & 0xFF, rgb & 0xFF));
    }

    /** Draws the combo counter; the preview cycles sample numbers when no
     * combo is showing. */
    public static void drawCombo(GuiGraphicsExtractor g, Font font, boolean preview) {
        long now = System.nanoTime();
        long comboAgeNs = now - comboHitAt;
        // The preview shows one sample number per second.
        int n = preview && !comboShowing()
                ? SAMPLES[(int) (now / 1_000_000_000L % SAMPLES.length)] : comboN;
        // An ended combo fades out over 0.6 s.
        float fadeOut = preview ? 1 : comboEnded
                ? 1 - comboAgeNs / 600_000_000f : 1;
        // A short swell after each hit.
        float heat = preview || comboEnded ? 0
                : Math.max(0, 1 - (now - comboHitAt) / (float) 150_000_000L);
        // pop ramps from 0 to 1 over 120 ms from comboAt, which moves only when a new combo
        // begins.
        float pop = preview ? 1 : Math.min(1, (now - comboAt) / (float) 120_000_000L);
        int alpha = (int) (255 * Math.max(0, fadeOut) * pop);
        if (alpha < 8) return;
        int color = shownColor(comboColor(n), now);
        // Grows from 1.12 at pop 0 to 1.6 at pop 1, plus up to 0.45 for 150 ms after a hit.
        float scale = 1.6f * (0.7f + 0.3f * pop) + 0.45f * heat;
        var p = g.pose();
        // 1) The big combo number.
        p.pushMatrix();
        p.translate(22, 9);
        p.scale(scale, scale);
        g.centeredText(font, n + "x", 0, -font.lineHeight / 2, (alpha << 24) | color);
        p.popMatrix();
        // 2) The small "COMBO" beneath it.
        p.pushMatrix();
        p.translate(22, 18);
        p.scale(0.75f, 0.75f);
        g.centeredText(font, "COMBO", 0, 0, (alpha << 24) | 0xAAAAAA);
        p.popMatrix();
    }
}
