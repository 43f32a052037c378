package zenlero;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import zenlero.arena.Arena;
import zenlero.arena.ArenaGhost;
import zenlero.arena.ArenaMace;
import zenlero.ghost.Calibration;
import zenlero.replay.Recorder;

/**
 * The fight tracker: your clicks, swings and misses and the hits you take, one fight at a time.
 * A fight starts with the first hit either way and ends after END_MS without one, or when one
 * side is gone; it is then logged to History.
 */
public class Fight {
    /** One of your swings at an entity. */
    public record Swing(long time, float charge, double reach, double range, double aimLoss, boolean crit, String noCrit,
                        boolean sprintHit, boolean sprintReset, boolean sprintLost, boolean rising, String weapon,
                        boolean blocked, boolean shieldBreak, boolean kbCut, float lost, double fall, int sinceJump,
                        String family, boolean smash, float smashBonus, double minRange, double closing) {
        Swing cut() {
            return new Swing(time, charge, reach, range, aimLoss, crit, noCrit, sprintHit, sprintReset, sprintLost, rising,
                    weapon, blocked, shieldBreak, true, lost, fall, sinceJump, family, smash, smashBonus, minRange, closing);
        }
    }

    /** A hit you took: how far it came from, and how far past the attacker's reach and your lag. */
    public record Incoming(long time, double reach, double rawReach, double over, String attacker, String kind) {}

    /** A click that didn't land a hit, or a hit that did nothing. */
    public record Miss(long time, String kind, String label, double amount, String text) {
        /** The words for a miss label, e.g. "aiming over them". */
        public static String words(String label) {
            return switch (label) {
                case "high" -> "aiming over them";
                case "low" -> "aiming under them";
                case "left" -> "aiming left of them";
                case "right" -> "aiming right of them";
                case "reach" -> "out of reach";
                case "tooclose" -> "too close";
                case "charge" -> "under-charged";
                case "invuln" -> "into their invulnerability";
                default -> label;
            };
        }
    }

    /** Your answer to a hit you took: a jump reset, an S-tap or a hit select, graded. */
    public record Cancel(long time, String jump, int jumpMs, boolean stap, boolean hitSelect, String grade, boolean good) {}

    /** A distance sample: how far the opponent was, your reach then, and whether your crosshair was on them. */
    public record Spot(long time, double dist, double outer, boolean on) {}

    /** A fight ends this long after its last hit either way. */
    static final long END_MS = 10000;
    /** A jump this long before or after a hit you take is the answer to it. */
    static final int JUMP_EARLY_MS = 400, JUMP_LATE_MS = 300;
    /** On-time jump window around a hit you take. */
    static final int JUMP_GOOD_BEFORE_MS = 100, JUMP_GOOD_AFTER_MS = 100;
    /** Your hit and theirs this close together are a trade: you hit-selected. */
    static final int SELECT_MS = 150;
    /** A full-charge hit with no hurt seen this long after is unconfirmed. */
    static final int CONFIRM_MS = 1000;
    /** A sprint reset counts when the next sprint hit comes this soon after the last. */
    static final long RESET_WINDOW_MS = FightReport.GAP_MS;
    /** Horizontal speed past this, in blocks a second, is flagged. */
    static final double SPEED_FLAG = 9.0;

    public boolean active;
    public Entity target;
    public String opponent;
    public String server = "";
    public String inDrill = "";
    public boolean inArena, inSpar;
    public long start, lastEvent;
    public int clicks, bestCombo, bestCancelStreak;
    public float healthLost;
    public int hitsPastShield, shieldDisabled, shieldBlocks;
    public double topSpeed;
    public int kbChecked, kbGround;
    public int confirmable, unconfirmed;
    public List<Swing> swings = new ArrayList<>();
    public List<Incoming> incoming = new ArrayList<>();
    public List<Miss> misses = new ArrayList<>();
    public List<Cancel> cancels = new ArrayList<>();
    public List<Spot> spots = new ArrayList<>();
    public List<Long> resetHits = new ArrayList<>();
    public List<Float> tpsSamples = new ArrayList<>();
    public List<Integer> answerMs = new ArrayList<>(), tabPings = new ArrayList<>(), fpsSamples = new ArrayList<>();

    /** Whether your last click came while the game still ignored clicks after a miss. */
    public boolean lastClickLocked;
    /** Your last swing at an entity, or null. */
    public Swing lastSwing;

    // Live state across fights.
    private long tickNo;
    private long jumpAt = Long.MIN_VALUE, jumpTick = Long.MIN_VALUE;
    private boolean wasSprinting, serverSprint;
    private long sprintStartAt;
    private long lastSprintHitAt = Long.MIN_VALUE;
    private boolean clickAttacked;
    private float lastHealth = -1;
    private int combo, cancelStreak, none, resets;
    private String ghostKind;
    private long ghostKindAt;
    private boolean shieldWasCooling;
    /** Your hits waiting for the target's hurt: {swing index, time, target}. */
    private final List<Object[]> unanswered = new ArrayList<>();
    /** Incoming hits waiting for your answer, each with whether you have backed off (S) since. */
    private final Map<Incoming, Boolean> unjudged = new LinkedHashMap<>();
    /** Your landed hits whose knockback is being watched: {time, target, x, z, onGround, swing index, ticks}. */
    private final List<Object[]> knocks = new ArrayList<>();

    /** Your attack damage with what you hold. */
    public static double attackDamage(Player me) {
        return me.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    /** Seconds between full-charge swings with what you hold. */
    public static double attackDelay() {
        Player me = Minecraft.getInstance().player;
        return me == null ? 0.5 : me.getCurrentItemAttackStrengthDelay() / 20.0;
    }

    /** The blocking item the entity holds up right now, or null while it isn't blocking. */
    public static ItemStack blockingWith(LivingEntity e) {
        if (!e.isUsingItem()) return null;
        ItemStack stack = e.getUseItem();
        return stack.has(DataComponents.BLOCKS_ATTACKS) && usingTicks(e) >= ShieldClock.blockDelay(stack) ? stack : null;
    }

    /** Ticks the entity has been using its item. */
    public static int usingTicks(LivingEntity e) {
        return e.getTicksUsingItem();
    }

    /** How the hit came, e.g. " · crit", or "" when nothing is known. */
    public static String kindText(Incoming in) {
        return in.kind() == null || in.kind().isEmpty() ? "" : " \u00b7 " + in.kind();
    }

    // ---- events ----

    /** Before each client tick: sprint state, samples, and your answers to their hits. */
    public void tickStart(Minecraft mc) {
        tickNo++;
        Player me = mc.player;
        if (me == null) {
            if (active) end(mc);
            return;
        }
        long now = System.currentTimeMillis();
        // The server gives sprint knockback only on a sprint it was told about since the last
        // such hit, so holding sprint through a hit doesn't count as sprinting again.
        boolean sprinting = me.isSprinting();
        if (sprinting && !wasSprinting) {
            serverSprint = true;
            sprintStartAt = now;
        }
        if (!sprinting) serverSprint = false;
        wasSprinting = sprinting;
        tookHealth(me);
        ItemStack shield = ShieldClock.shieldOf(me);
        boolean cooling = shield != null && me.getCooldowns().isOnCooldown(shield);
        if (cooling && !shieldWasCooling && active) {
            shieldDisabled++;
            if (target != null) Recorder.onYourShieldBlocked(mc, target, true);
        }
        shieldWasCooling = cooling;
        if (!active) return;
        judgeCancels(mc, now, false);
        watchAnswers(now);
        watchKnocks(now);
        if (target instanceof LivingEntity foe && !target.isRemoved()) {
            spots.add(new Spot(now, Math.sqrt(foe.getBoundingBox().distanceToSqr(me.getEyePosition())),
                    Reach.of(me).outer(), mc.crosshairPickEntity == foe));
            // Knockback flights aren't running speed.
            if (foe.hurtTime == 0) topSpeed = Math.max(topSpeed, foe.position().subtract(foe.xo, foe.yo, foe.zo).horizontalDistance() * 20);
        }
        if (tickNo % 20 == 0) {
            if (!Float.isNaN(ServerTps.tps())) tpsSamples.add(ServerTps.tps());
            var info = mc.getConnection() == null ? null : mc.getConnection().getPlayerInfo(me.getUUID());
            if (info != null && mc.getSingleplayerServer() == null) tabPings.add(info.getLatency());
            fpsSamples.add(mc.getFps());
        }
    }

    /** After the client tick's own work: a fight is over when a side is down or gone, or it went quiet. */
    public void tick(Minecraft mc) {
        Player me = mc.player;
        if (!active || me == null) return;
        tookHealth(me);
        boolean foeGone = target == null || target.isRemoved() || target instanceof LivingEntity l && l.isDeadOrDying();
        if (foeGone || me.isDeadOrDying() || System.currentTimeMillis() - lastEvent > END_MS) end(mc);
    }

    /** An attack click; held is true while the game ignores clicks after a miss. */
    public void onClick(boolean held) {
        lastClickLocked = held;
        clickAttacked = false;
        if (active && !held) clicks++;
        Arena.click();
    }

    /** After an attack click that went through: a click that hit no entity is a miss. */
    public void afterClick() {
        Minecraft mc = Minecraft.getInstance();
        if (!active || clickAttacked || lastClickLocked || mc.player == null || !(target instanceof LivingEntity foe)) return;
        Miss miss = aimMiss(mc.player, foe, System.currentTimeMillis());
        if (miss != null) addMiss(mc, miss, true);
    }

    /** Your attack on an entity, as the game makes it. */
    public void onAttack(Player player, Entity target) {
        Minecraft mc = Minecraft.getInstance();
        EntityHitResult hit = mc.hitResult instanceof EntityHitResult h && h.getEntity() == target ? h
                : new EntityHitResult(target, target.getBoundingBox().clip(player.getEyePosition(),
                        player.getEyePosition().add(player.getLookAngle().scale(8))).orElse(target.position()));
        onAttack(player, target, hit);
    }

    /** Your attack on an entity, with where it hit. */
    public void onAttack(Player player, Entity target, EntityHitResult hit) {
        clickAttacked = true;
        swingAt(player, target, hit, weapon(player.getMainHandItem()));
    }

    /** A jump key press. */
    public void onJumpKey(long now) {
        Player me = Minecraft.getInstance().player;
        if (me == null || !me.onGround()) return;
        jumpAt = now;
        jumpTick = tickNo;
    }

    /** A spear jab: it hits the nearest entity along your look line, or misses. */
    public void onJab(Player player) {
        // The jab answers its click: a miss is counted here, not again after the click.
        clickAttacked = true;
        spearHit(player, "spear");
        if (player != null) Arena.jab(player);
    }

    /** A spear lunge: a charged hit on the nearest entity along your look line. */
    public void onLunge(Player player) {
        spearHit(player, "spear-charge");
    }

    /** Damage to you; a hit from an entity is an incoming hit. */
    public void onLocalHurt(DamageSource cause) {
        Minecraft mc = Minecraft.getInstance();
        Player me = mc.player;
        Entity attacker = cause.getEntity();
        if (me == null || attacker == null || attacker == me) return;
        long now = System.currentTimeMillis();
        if (!active) begin(mc, attacker, now);
        lastEvent = now;
        if (attacker != target && attacker instanceof LivingEntity && !(target instanceof LivingEntity l && l.isAlive())) {
            target = attacker;
        }
        Vec3 eye = attacker.getEyePosition();
        double raw = Math.sqrt(me.getBoundingBox().distanceToSqr(eye));
        // The attacker swung at where it saw you: the nearer of your position now and a tick ago.
        AABB before = me.getBoundingBox().move(me.xo - me.getX(), me.yo - me.getY(), me.zo - me.getZ());
        Vec3 eyeBefore = eye.add(attacker.xo - attacker.getX(), attacker.yo - attacker.getY(), attacker.zo - attacker.getZ());
        double reach = Math.min(raw, Math.sqrt(before.distanceToSqr(eyeBefore)));
        double allowed = attacker instanceof Player p ? Reach.of(p).outer() : 3.0;
        double over = Math.max(0, reach - allowed - lagAllowance(mc));
        String kind = attacker instanceof ArenaGhost && ghostKind != null && now - ghostKindAt < 500 ? ghostKind : "";
        ghostKind = null;
        // What this hit took, on top of what the last tick saw.
        float amount = lastHealth < 0 ? 0 : Math.max(0, lastHealth - me.getHealth());
        tookHealth(me);
        Incoming in = new Incoming(now, reach, raw, over, attacker.getName().getString(), kind);
        incoming.add(in);
        // During /ghost calibrate each hit you take is logged beside the server's ghost_hits.csv.
        if (Calibration.running) LogWriter.append(mc.gameDirectory.toPath().resolve("zenlero").resolve("incoming.csv"),
                "time_ms,attacker,reach,raw_reach,over,kind\n", String.format(Locale.ROOT, "%d,%s,%.4f,%.4f,%.4f,%s\n",
                        now, in.attacker(), reach, raw, over, kind));
        unjudged.put(in, me.zza < 0);
        if (blockingWith(me) != null) shieldBlocks++;
        else if (ShieldClock.shieldOf(me) != null) hitsPastShield++;
        combo = 0;
        Streaks.comboBroken();
        ReachZone.hitBy(attacker);
        Recorder.onHitYou(mc, in, attacker);
        Arena.hurt(cause, amount);
    }

    /** The arena ghost swung at you; kind is "crit", "sprint" or "". */
    public void onGhostSwing(ArenaGhost ghost, String kind) {
        ghostKind = kind;
        ghostKindAt = System.currentTimeMillis();
    }

    /** Whether your next full hit would have sprint knockback. */
    public boolean sprintReady() {
        Player me = Minecraft.getInstance().player;
        return me != null && me.isSprinting() && serverSprint;
    }

    /** Forgets the fight so far without logging it. */
    public void clearHistory() {
        reset();
    }

    // ---- what the fight adds up to ----

    /** Damage your hits lost to under-charging. */
    public float lostTotal() {
        float sum = 0;
        for (Swing s : swings) sum += s.lost();
        return sum;
    }

    public int goodCancels() {
        int n = 0;
        for (Cancel c : cancels) if (c.good()) n++;
        return n;
    }

    /** Misses by label, most first. */
    public Iterable<Map.Entry<String, Integer>> missCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Miss m : misses) counts.merge(m.label(), 1, Integer::sum);
        List<Map.Entry<String, Integer>> out = new ArrayList<>(counts.entrySet());
        out.sort((a, b) -> b.getValue() - a.getValue());
        return out;
    }

    /** What looked wrong about the opponent. */
    public Iterable<String> flags() {
        List<String> out = new ArrayList<>();
        for (Incoming in : incoming) {
            if (in.over() > 0.3) {
                out.add("reach");
                break;
            }
        }
        if (topSpeed > SPEED_FLAG) out.add("speed");
        if (none >= 3 && none * 2 >= kbChecked) out.add("velocity");
        return out;
    }

    /** Your hits after which they didn't move. */
    public int noneCount() {
        return none;
    }

    /** Your hits they jump-reset. */
    public int resetCount() {
        return resets;
    }

    /** A coaching line when under-charged swings cost the fight, else null. */
    public String chargeTip() {
        int under = 0;
        for (Swing s : swings) if (s.charge() <= 0.9f) under++;
        if (under < 3 || under < swings.size() * 0.3) return null;
        return String.format(Locale.ROOT, "%d of your %d hits were under-charged (%.1f damage lost). Wait the full %.2f s between swings.",
                under, swings.size(), lostTotal(), attackDelay());
    }

    /** A coaching line when misses cost the fight, else null. */
    public String missTip() {
        int aim = 0;
        for (Miss m : misses) if (!m.kind().equals("charge") && !m.kind().equals("invuln")) aim++;
        if (aim < 5 || aim < clicks * 0.4) return null;
        String main = null;
        for (Map.Entry<String, Integer> c : missCounts())
            if (main == null && !c.getKey().equals("charge") && !c.getKey().equals("invuln")) main = c.getKey();
        return String.format(Locale.ROOT, "%d of your %d clicks missed, mostly %s. Keep your crosshair on them.",
                aim, clicks, Miss.words(main));
    }

    // ---- inside ----

    private void begin(Minecraft mc, Entity foe, long now) {
        reset();
        active = true;
        target = foe;
        opponent = foe.getName().getString();
        start = lastEvent = now;
        inArena = Arena.active();
        inSpar = Arena.sparring();
        inDrill = Arena.drill() == null ? "" : Arena.drill().id();
        var sd = mc.getCurrentServer();
        server = sd != null ? sd.name + " (" + sd.ip + ")" : mc.getSingleplayerServer() != null ? "Singleplayer" : "";
    }

    private void swingAt(Player me, Entity foe, EntityHitResult hit, String weapon) {
        Minecraft mc = Minecraft.getInstance();
        if (me != mc.player || !(foe instanceof LivingEntity living) || foe == me) return;
        long now = System.currentTimeMillis();
        if (!active) {
            begin(mc, foe, now);
            clicks = 1;
        }
        if (!(target instanceof LivingEntity l && l.isAlive())) target = foe;
        lastEvent = now;
        float charge = me.getAttackStrengthScale(0.5f);
        Vec3 eye = me.getEyePosition();
        double reach = eye.distanceTo(hit.getLocation());
        double nearest = Math.sqrt(foe.getBoundingBox().distanceToSqr(eye));
        Reach r = Reach.of(me);
        String noCrit = charge <= 0.9f ? "under-charged" : me.isSprinting() ? "sprinting" : me.onGround() ? "on the ground"
                : !(me.fallDistance > 0) ? "not falling yet" : null;
        boolean crit = noCrit == null;
        boolean full = charge > 0.9f;
        boolean sprintHit = full && sprintReady();
        boolean sprintLost = full && me.isSprinting() && !serverSprint;
        boolean sprintReset = sprintHit && lastSprintHitAt >= now - RESET_WINDOW_MS && sprintStartAt > lastSprintHitAt;
        boolean blocked = blockingWith(living) != null;
        ItemStack held = me.getMainHandItem();
        float damage = Streaks.hitDamage(me, charge, crit);
        float lost = Streaks.hitDamage(me, 1, crit) - damage;
        boolean smash = weapon.equals("mace") && MaceItem.canSmashAttack(me);
        long sinceJump = jumpTick == Long.MIN_VALUE || tickNo - jumpTick > 40 ? -1 : tickNo - jumpTick;
        AttackRange range = held.get(DataComponents.ATTACK_RANGE);
        Swing s = new Swing(now, charge, reach, r.outer(), Math.max(0, reach - nearest), crit, noCrit, sprintHit,
                sprintReset, sprintLost, !me.onGround() && me.getDeltaMovement().y > 0, weapon, blocked,
                blocked && weapon.equals("axe"), false, lost, me.fallDistance, (int) sinceJump, family(held), smash,
                smash ? ArenaMace.smashBonus(me.fallDistance) : 0, range == null ? 0 : range.effectiveMinRange(me),
                weapon.startsWith("spear") ? Spear.closing(me, foe) : 0);
        boolean landed = living.hurtTime == 0 && !blocked;
        // A swing into their invulnerability is a miss below, not one of your hits.
        if (living.hurtTime == 0) swings.add(s);
        lastSwing = s;
        if (sprintHit) {
            serverSprint = false;
            lastSprintHitAt = now;
        }
        if (!full) addMiss(mc, new Miss(now, "charge", "charge", charge, String.format(Locale.ROOT, "under-charged (%d%%)", Math.round(charge * 100))), false);
        if (living.hurtTime > 0) addMiss(mc, new Miss(now, "invuln", "invuln", living.hurtTime / 20.0, "into their invulnerability"), false);
        if (landed) {
            combo++;
            bestCombo = Math.max(bestCombo, combo);
            if (full) confirmable++;
            unanswered.add(new Object[] {swings.size() - 1, now, foe});
            knocks.add(new Object[] {now, foe, foe.getX(), foe.getZ(), foe.onGround(), swings.size() - 1, 0});
        }
        Streaks.onHit(foe, combo, landed ? damage : 0);
        ReachZone.focus(foe);
        Recorder.onYourHit(mc, s, foe, hit.getLocation());
    }

    private void spearHit(Player me, String weapon) {
        Minecraft mc = Minecraft.getInstance();
        if (me == null) return;
        EntityHitResult hit = Spear.nearest(me, Spear.line(me));
        if (hit != null) {
            swingAt(me, hit.getEntity(), hit, weapon);
        } else if (active && target instanceof LivingEntity foe) {
            Miss miss = aimMiss(me, foe, System.currentTimeMillis());
            if (miss != null) addMiss(mc, miss, true);
        }
    }

    /** Why a click at nothing missed the opponent: out of reach, too close, or aimed beside them. */
    private static Miss aimMiss(Player me, LivingEntity foe, long now) {
        Vec3 eye = me.getEyePosition(), look = me.getLookAngle();
        Reach r = Reach.of(me);
        AABB box = foe.getBoundingBox();
        Vec3 far = eye.add(look.scale(r.outer() + 6));
        var at = box.clip(eye, far);
        if (at.isPresent()) {
            double d = eye.distanceTo(at.get());
            if (d > r.outer()) return new Miss(now, "reach", "reach", d - r.outer(), String.format(Locale.ROOT, "out of reach by %.2f", d - r.outer()));
            if (r.tooClose(eye, far, box)) return new Miss(now, "tooclose", "tooclose", r.inner() - d, String.format(Locale.ROOT, "too close (%.2f)", d));
            return null;
        }
        // How far the look line passed the box, and to which side.
        Vec3 center = box.getCenter(), to = center.subtract(eye);
        double along = Math.max(0, to.dot(look));
        Vec3 off = center.subtract(eye.add(look.scale(along)));
        Vec3 side = new Vec3(-look.z, 0, look.x).normalize();
        double sideways = off.dot(side), up = off.y;
        double gap = Math.max(0, Math.sqrt(box.distanceToSqr(eye.add(look.scale(along)))));
        String label = Math.abs(up) > Math.abs(sideways) ? (up > 0 ? "low" : "high") : (sideways > 0 ? "left" : "right");
        return new Miss(now, "aim", label, gap, String.format(Locale.ROOT, "missed by %.2f (%s)", gap, Miss.words(label)));
    }

    private void addMiss(Minecraft mc, Miss miss, boolean air) {
        misses.add(miss);
        lastEvent = Math.max(lastEvent, miss.time());
        Recorder.onMiss(mc, miss, air);
    }

    /** Judges the hits you took once their answer window has passed (or all of them at the end). */
    private void judgeCancels(Minecraft mc, long now, boolean all) {
        for (Iterator<Map.Entry<Incoming, Boolean>> it = unjudged.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Incoming, Boolean> e = it.next();
            Incoming in = e.getKey();
            if (mc.player != null && mc.player.zza < 0) e.setValue(true);
            if (!all && now - in.time() < JUMP_LATE_MS) continue;
            it.remove();
            int jumpMs = jumpAt == Long.MIN_VALUE ? Integer.MIN_VALUE : (int) (jumpAt - in.time());
            if (jumpMs != Integer.MIN_VALUE && (jumpMs < -JUMP_EARLY_MS || jumpMs > JUMP_LATE_MS)) jumpMs = Integer.MIN_VALUE;
            String jump = jumpMs == Integer.MIN_VALUE ? "none" : jumpMs < -JUMP_GOOD_BEFORE_MS ? "early"
                    : jumpMs > JUMP_GOOD_AFTER_MS ? "late" : "good";
            boolean stap = e.getValue();
            boolean select = false;
            for (Swing s : swings) if (Math.abs(s.time() - in.time()) <= SELECT_MS) select = true;
            String grade = jump.equals("good") ? "jump" : stap ? "stap" : select ? "select" : "none";
            Cancel c = new Cancel(in.time(), jump, jumpMs, stap, select, grade, !grade.equals("none"));
            cancels.add(c);
            cancelStreak = c.good() ? cancelStreak + 1 : 0;
            bestCancelStreak = Math.max(bestCancelStreak, cancelStreak);
            Recorder.onCancel(c);
            Arena.cancel(c);
        }
    }

    /** Hits on them confirmed by their hurt, and the time it took. */
    private void watchAnswers(long now) {
        for (Iterator<Object[]> it = unanswered.iterator(); it.hasNext(); ) {
            Object[] u = it.next();
            long at = (long) u[1];
            if (u[2] instanceof LivingEntity l && l.hurtTime > 0) {
                answerMs.add((int) (now - at));
                it.remove();
            } else if (now - at > CONFIRM_MS) {
                if (swings.get((int) u[0]).charge() > 0.9f) unconfirmed++;
                it.remove();
            }
        }
    }

    /** Whether your knockback moved them, or they jumped it off, two ticks after each hit. */
    private void watchKnocks(long now) {
        for (Iterator<Object[]> it = knocks.iterator(); it.hasNext(); ) {
            Object[] k = it.next();
            int ticks = (int) k[6] + 1;
            k[6] = ticks;
            if (ticks < 2) continue;
            it.remove();
            Entity foe = (Entity) k[1];
            kbChecked++;
            boolean ground = (boolean) k[4];
            if (ground) kbGround++;
            double moved = Math.hypot(foe.getX() - (double) k[2], foe.getZ() - (double) k[3]);
            if (moved < 0.05) none++;
            else if (ground && !foe.onGround() && foe.getDeltaMovement().y > 0.2) {
                resets++;
                resetHits.add((long) k[0]);
                int i = (int) k[5];
                swings.set(i, swings.get(i).cut());
            }
        }
    }

    private void tookHealth(Player me) {
        if (lastHealth >= 0 && me.getHealth() < lastHealth && active) healthLost += lastHealth - me.getHealth();
        lastHealth = me.getHealth();
    }

    /** Your ping in blocks an opponent at sprint speed covers meanwhile. */
    private static double lagAllowance(Minecraft mc) {
        var net = mc.getConnection();
        var info = net == null || mc.player == null ? null : net.getPlayerInfo(mc.player.getUUID());
        return info == null ? 0 : info.getLatency() / 1000.0 * 5.6;
    }

    private static String weapon(ItemStack held) {
        if (held.isEmpty()) return "hand";
        if (Spear.isSpear(held)) return "spear";
        String path = BuiltInRegistries.ITEM.getKey(held.getItem()).getPath();
        if (path.endsWith("_axe")) return "axe";
        if (path.equals("mace")) return "mace";
        if (path.endsWith("_sword")) return "sword";
        return path;
    }

    /** The material of a tiered weapon, e.g. "diamond", or null. */
    private static String family(ItemStack held) {
        if (held.isEmpty()) return null;
        String path = BuiltInRegistries.ITEM.getKey(held.getItem()).getPath();
        int cut = path.lastIndexOf('_');
        return cut > 0 ? path.substring(0, cut) : null;
    }

    /** The fight is over: log it, say the tip, and start clean. */
    private void end(Minecraft mc) {
        judgeCancels(mc, System.currentTimeMillis(), true);
        String replay = Recorder.finish();
        History.fight(this, replay);
        if (!swings.isEmpty() || !incoming.isEmpty()) {
            String tip = chargeTip() != null ? chargeTip() : missTip() != null ? missTip() : FightReport.comboTip(this);
            if (tip != null) Commands.say(mc, "\u00a7bZenleRo\u00a77 tip: " + tip);
        }
        Streaks.comboBroken();
        reset();
    }

    private void reset() {
        active = false;
        target = null;
        opponent = null;
        server = "";
        inDrill = "";
        inArena = inSpar = false;
        start = lastEvent = 0;
        clicks = bestCombo = bestCancelStreak = 0;
        healthLost = 0;
        hitsPastShield = shieldDisabled = shieldBlocks = 0;
        topSpeed = 0;
        kbChecked = kbGround = confirmable = unconfirmed = 0;
        combo = cancelStreak = none = resets = 0;
        swings = new ArrayList<>();
        incoming = new ArrayList<>();
        misses = new ArrayList<>();
        cancels = new ArrayList<>();
        spots = new ArrayList<>();
        resetHits = new ArrayList<>();
        tpsSamples = new ArrayList<>();
        answerMs = new ArrayList<>();
        tabPings = new ArrayList<>();
        fpsSamples = new ArrayList<>();
        unanswered.clear();
        unjudged.clear();
        knocks.clear();
    }
}
