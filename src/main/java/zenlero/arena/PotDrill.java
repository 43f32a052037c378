package zenlero.arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zenlero.Config;
import zenlero.ZenleRoClient;
import zenlero.Streaks;
import zenlero.ghost.GhostBrain;
import zenlero.ghost.GhostSettings;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.Vec3;

/**
 * The shared frame for the potion-throwing drills: a fixed hotbar kit, a set of bots to throw at,
 * and a verdict for every splash the player lands.
 */
abstract class PotDrill extends Drill {

    /** A landing this close to the nearest bot counts as a close hit. */
    static final double CLOSE = 1.0;

    /** How a thrown splash is graded: a direct hit, a close landing, a splash that still reached a bot, or a miss. */
    enum Kind { DIRECT, CLOSE, NEAR, MISS }

    /** One judged throw: its kind, the bot it was judged against, the landing-to-bot gap, the miss direction. */
    record Verdict(Kind kind, ArenaGhost bot, double off, String way) {}

    protected ClientLevel level;
    protected Player you;
    private ArenaGhost hidden;

    /** The living bots of this round. */
    final List<ArenaGhost> bots = new ArrayList<>();
    private final List<ArenaGhost> dying = new ArrayList<>();
    /** Where the killing throw came from, per dying bot. */
    private final Map<ArenaGhost, Vec3> killedFrom = new HashMap<>();
    /** Bots waiting out their respawn: {@code {at-tick, slot}}. */
    private final List<int[]> respawns = new ArrayList<>();

    /** The kit, as built once at stage start; put back into the hotbar each tick. */
    private final ItemStack[] hotbar = new ItemStack[9];

    /** Next spawn serial, used to give each bot its own id. */
    private int serial;

    /** Throw tallies so far. */
    int directs, closes, nears, misses, kills;
    /** The summed miss offsets so far. */
    double missOff;
    /** Where the misses went. */
    int shortMisses, longMisses, wideMisses;

    /** A fallen bot waits this long before it comes back. */
    static final int RESPAWN_TICKS = 20;

    @Override public Ghost ghost() { return Ghost.NONE; }

    /** The item this drill puts in the given hotbar slot. */
    abstract ItemStack slotItem(int slot);

    @Override boolean potions() { return true; }
    @Override boolean potionKit() { return false; }
    @Override boolean shields() { return false; }

    /** Which harming level this run throws, from {@code Config.potHarming}: 2 for II, otherwise 1. */
    static int harming() { return Config.INSTANCE.potHarming == 2 ? 2 : 1; }

    /** The display numeral ("I" / "II") for a harming level. */
    static String roman(int num) { return num == 2 ? "II" : "I"; }

    /** The splash harming potion matching the selected level. */
    static ItemStack harmingPot() {
        return ArenaPotions.splash(harming() == 2 ? Potions.STRONG_HARMING : Potions.HARMING);
    }

    /** The configured latency of the player. */
    static int latency() { return Config.INSTANCE.yourPing; }

    /** Prepares the player for the drill. */
    abstract void setUp(Player player);

    /** Put a bot at this slot. */
    abstract void respawn(int slot);

    /** A bot was killed; {@code from} is where the killing throw came from, if known. */
    abstract void killed(ArenaGhost bot, Vec3 from);

    /** Drive a living bot this tick. */
    abstract void steer(ArenaGhost bot);

    /** Hook for extra per-tick work. */
    void tickMore(Player player) {}

    /** A hit landed on a living bot; {@code unsourced} is true when the damage had no attacker. */
    void dealt(ArenaGhost bot, boolean unsourced, float dealt) {}

    /** One of the player's splashes landed and was graded. */
    abstract void judged(ArenaPotions.Landing landing, Verdict verdict);

    @Override
    void start(Player player, ArenaGhost hiddenGhost) {
        super.start(player, hiddenGhost);
        you = player;
        hidden = hiddenGhost;
        level = (ClientLevel) player.level();
        ArenaPotions.clear();
        clearBots();
        dying.clear();
        killedFrom.clear();
        respawns.clear();
        misses = nears = closes = directs = 0;
        missOff = 0;
        shortMisses = longMisses = wideMisses = 0;
        kills = 0;
        for (int i = 0; i < 9; i++) hotbar[i] = slotItem(i);
        fillHotbar(true);
        player.getInventory().setSelectedSlot(0);
        player.setHealth(player.getMaxHealth());
        setUp(player);
        ZenleRoClient.FIGHT.clearHistory();
    }

    @Override
    void stop() {
        clearBots();
        if (hidden != null) {
            hidden.setInvisible(false);
            hidden.noPhysics = false;
            hidden.setNoGravity(false);
        }
    }

    @Override
    void moveGhost(Player player, ArenaGhost ghost) {
        // The stage's own ghost is kept invisible and frozen during the drill; stop restores it.
        ghost.setInvisible(true);
        ghost.noPhysics = true;
        ghost.setNoGravity(true);
        ghost.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    void placeGhost(ArenaGhost ghost) {
        ghost.setPos(Arena.hiddenSpot());
    }

    /** Put the kit back in its slots; {@code force} refills every slot unconditionally. */
    private void fillHotbar(boolean force) {
        if (you == null) return;
        Inventory inventory = you.getInventory();
        for (int i = 0; i < 9; i++) {
            if (hotbar[i] == null) continue;
            // never swap away the selected item while it is being used from the main hand
            boolean chugging = !force && you.isUsingItem()
                && you.getUsedItemHand() == InteractionHand.MAIN_HAND
                && inventory.getSelectedSlot() == i;
            // The stored kit stack is copied in, so throwing a potion never consumes the template.
            if (!chugging && (force || !ItemStack.isSameItemSameComponents(inventory.getItem(i), hotbar[i]))) {
                inventory.setItem(i, hotbar[i].copy());
            }
        }
    }

    /** Spawn a bot that neither flees nor uppercuts, at the given spot, facing and health. */
    ArenaGhost spawnBot(String name, Vec3 pos, float yRot, float health) {
        int n = ++serial;
        GhostSettings settings = Arena.SETTINGS.copy();
        settings.flee = false;
        settings.uppercut = false;
        ArenaGhost ghost = new ArenaGhost(level, settings, name, "zenlero-pot-bot-" + n);
        // Ids count down from 2_147_283_646 and repeat every 10,000 spawns: serial 1 gets
        // 2_147_283_646, serial 10,001 gets the same id again.
        ghost.setId(2_147_283_647 - n % 10_000);
        ghost.snapTo(pos.x, pos.y, pos.z, yRot, 0f);
        ghost.setYHeadRot(yRot);
        ghost.yBodyRot = yRot;
        // Requested health is capped at the bot's maximum.
        ghost.setHealth(Math.min(ghost.getMaxHealth(), health));
        level.addEntity(ghost);
        bots.add(ghost);
        return ghost;
    }

    private void clearBots() {
        // Before the first start there is no level and nothing to remove.
        if (level != null) for (ArenaGhost ghost : bots) remove(ghost);
        bots.clear();
    }

    private void remove(ArenaGhost ghost) {
        // Combat state is dropped before the entity leaves the level.
        ArenaCombat.forget(ghost);
        level.removeEntity(ghost.getId(), Entity.RemovalReason.DISCARDED);
    }

    /** bot -> slot it was spawned into. */
    final Map<ArenaGhost, Integer> slots = new HashMap<>();

    @Override
    LivingEntity foe(ArenaGhost ghost, Player player) {
        // Only this drill's bots target the player; any other ghost gets no foe.
        return bots.contains(ghost) ? player : null;
    }

    @Override
    boolean ghostActs(ArenaGhost ghost, LivingEntity target, GhostBrain brain) {
        if (!bots.contains(ghost)) return false;
        // a dying bot stands still until it is removed
        if (dying.contains(ghost)) GhostBrain.stand(ghost);
        else steer(ghost);
        return true;
    }

    @Override
    boolean shrugsOff(Entity source) {
        // Damage that comes from the drill's own bots is ignored.
        return source instanceof ArenaGhost ghost && bots.contains(ghost);
    }

    /** Returns the player to the drill's mark. */
    abstract void backToMark(Player player);

    @Override
    void onDamage(LivingEntity target, Entity source, float amount) {
        if (!(target instanceof ArenaGhost ghost) || !bots.contains(ghost) || dying.contains(ghost)) return;
        // Called before health changes, so the killing hit is reported with the bot still alive.
        dealt(ghost, source == null, amount);
        float hp = ghost.getHealth() - amount;
        if (hp <= 0f) {
            // kept alive at half a heart; removed on the next tick
            ghost.setHealth(0.5f);
            dying.add(ghost);
        } else ghost.setHealth(hp);
    }

    @Override
    void onLanded(ArenaPotions.Landing landing) {
        // Only the player's own splashes are graded.
        if (landing.thrower() != you) return;
        if (you == null) return;
        // remember where the killing throw came from for every bot it finished
        for (ArenaPotions.Splash touch : landing.reached()) {
            // Only the first throw that reaches a dying bot is kept as the killing throw.
            if (touch.who() instanceof ArenaGhost bot && dying.contains(bot) && !killedFrom.containsKey(bot)) killedFrom.put(bot, landing.from());
        }
        judged(landing, verdict(landing));
    }

    /**
     * Grade a landing: a direct hit, a landing within {@link #CLOSE} of the nearest bot, a splash that
     * still reached a bot, or a miss. {@code way} is set for near hits and misses.
     */
    private Verdict verdict(ArenaPotions.Landing landing) {
        ArenaGhost nearest = null;
        double off = Double.MAX_VALUE;
        for (ArenaGhost bot : bots) {
            // Only horizontal distance counts; landing height is ignored.
            double o = Math.hypot(landing.at().x - bot.getX(), landing.at().z - bot.getZ());
            if (o < off) { off = o; nearest = bot; }
        }
        // A direct hit wins even when the nearest bot is a different one; the nearest bot is still
        // found first for the other grades.
        if (landing.direct() instanceof ArenaGhost hit && bots.contains(hit)) return new Verdict(Kind.DIRECT, hit, 0, "");
        // With no bots left every landing is a miss with no bot, a zero offset and no direction.
        if (nearest == null) return new Verdict(Kind.MISS, null, 0, "");
        if (off <= CLOSE) return new Verdict(Kind.CLOSE, nearest, off, "");
        // A splash only counts as near when it reached a living bot with strength above zero; the
        // verdict names that bot but keeps the offset to the nearest one.
        for (ArenaPotions.Splash s : landing.reached()) if (s.who() instanceof ArenaGhost b && bots.contains(b) && s.strength() > 0) return new Verdict(Kind.NEAR, b, off, way(landing, nearest));
        return new Verdict(Kind.MISS, nearest, off, way(landing, nearest));
    }

    /**
     * Where the landing went relative to the bot, along the line from the throw through the bot:
     * {@code short} before it, {@code long} past it, or wide to either side.
     */
    static String way(ArenaPotions.Landing landing, LivingEntity bot) {
        // Range direction runs from the throw point to the bot, so "short" and "long" are measured
        // along the throw.
        double fx = bot.getX() - landing.from().x, fz = bot.getZ() - landing.from().z;
        double ray = Math.hypot(fx, fz);
        // A throw from directly above the bot has no range direction, so the miss gets no
        // direction.
        if (ray < 0.001) return "";
        fx /= ray;
        fz /= ray; // along-range unit vector
        double ox = landing.at().x - bot.getX(), oz = landing.at().z - bot.getZ();
        double along = ox * fx + oz * fz;
        // Lateral is measured on the right perpendicular. From (0,0) at a bot at (0,10), a landing
        // at (1,8) gives along -2 and lateral -1, so it is "short"; a tie between the two also
        // goes to short or long.
        double lateral = ox * -fz + oz * fx;
        if (Math.abs(along) >= Math.abs(lateral)) return along < 0 ? "short" : "long";
        return lateral > 0 ? "wide right" : "wide left";
    }

    /** Add one verdict to the tallies. */
    void count(Verdict verdict) {
        switch (verdict.kind()) {
            case DIRECT -> directs++;
            case CLOSE -> closes++;
            case NEAR -> nears++;
            case MISS -> {
                misses++;
                missOff += verdict.off();
                String way = verdict.way();
                // A miss with an empty direction adds to no bucket, so the three bucket counts can
                // sum to less than misses.
                if (way.startsWith("short")) shortMisses++;
                else if (way.startsWith("long")) longMisses++;
                else if (way.startsWith("wide")) wideMisses++;
            }
        }
    }

    /** The throws graded so far. */
    int thrown() { return directs + closes + nears + misses; }

    /** The average miss offset (0 when no throw missed). */
    double avgMiss() { return misses == 0 ? 0 : missOff / misses; }

    @Override
    protected void perTick(Player player, ArenaGhost ghost) {
        fillHotbar(false);
        // remove the bots killed since the last tick and queue their respawn
        for (ArenaGhost bot : new ArrayList<>(dying)) {
            Vec3 from = killedFrom.remove(bot);
            Arena.bodyFalls(bot);
            Integer slot = slots.remove(bot);
            bots.remove(bot);
            remove(bot);
            kills++;
            Streaks.arenaKill(bot);
            killed(bot, from);
            // A bot with no recorded slot comes back in slot 0.
            respawns.add(new int[]{ticks + RESPAWN_TICKS, slot == null ? 0 : slot});
        }
        dying.clear();
        // Entries are not kept in tick order, so every pending respawn is checked each tick.
        for (Iterator<int[]> it = respawns.iterator(); it.hasNext(); ) {
            int[] respawn = it.next();
            if (respawn[0] > ticks) continue;
            it.remove();
            respawn(respawn[1]);
        }
        // a bot that fell below y 59 or off the floor is replaced at once
        for (ArenaGhost bot : new ArrayList<>(bots)) {
            if (bot.getY() < 59.0 || !Arena.onFloor(bot.getX(), bot.getZ(), -2)) {
                Integer slot = slots.remove(bot);
                bots.remove(bot);
                remove(bot);
                respawn(slot == null ? 0 : slot);
            }
        }
        tickMore(player);
    }

    /** Turn a bot to face a point, level. */
    static void face(ArenaGhost ghost, double x, double z) {
        // atan2 gives the angle from +x, while yaw 0 faces +z, hence the -90. A target straight
        // along +z gives 90 - 90 = 0.
        float yaw = (float) Math.toDegrees(Math.atan2(z - ghost.getZ(), x - ghost.getX())) - 90f;
        ghost.setYRot(yaw);
        ghost.setYHeadRot(yaw);
        ghost.setXRot(0f);
    }

    Component nameTag(Entity entity) {
        return entity instanceof ArenaGhost ghost && bots.contains(ghost)
            ? Component.literal(ghost.getName().getString() + " §c" + hearts(ghost.getHealth()) + "❤") : null;
    }

    /** Health as hearts, in half steps, at least half a heart. */
    static String hearts(float hp) {
        // Rounds to whole health points, then halves: 7 shows "3.5", 8 shows "4", and 0.2 still
        // shows "0.5".
        float h = Math.max(0.5f, Math.round(hp) / 2f);
        return h == Math.floor(h) ? String.valueOf((int) h) : String.format(Locale.ROOT, "%.1f", h);
    }

    /** A distance in blocks, one decimal. */
    static String blocks(double v) { return String.format(Locale.ROOT, "%.1f", v); }

    /** Horizontal distance from a point to an entity. */
    static double flat(Vec3 from, Entity entity) {
        return Math.hypot(from.x - entity.getX(), from.z - entity.getZ());
    }
}
