package zenlero;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;

import zenlero.arena.ArenaGhost;

/** The fight tracker: your clicks, hits and misses and the hits you take, one fight at a time. */
public class Fight {
    /** One of your swings that landed. */
    public record Swing(long time, float charge, double reach, double range, double aimLoss, boolean crit, String noCrit,
                        boolean sprintHit, boolean sprintReset, boolean sprintLost, boolean rising, String weapon,
                        boolean blocked, boolean shieldBreak, boolean kbCut, float lost, double fall, int sinceJump,
                        String family, boolean smash, float smashBonus, double minRange, double closing) {}

    /** A hit you took. */
    public record Incoming(long time, double reach, double rawReach, double over, String attacker, String kind) {}

    /** A swing that didn't land. */
    public record Miss(long time, String kind, String label, double amount, String text) {
        /** The words for a miss label. */
        public static String words(String label) {
            return label;
        }
    }

    /** Your answer to a hit you took: jump reset, S-tap, hit select. */
    public record Cancel(long time, String jump, int jumpMs, boolean stap, boolean hitSelect, String grade, boolean good) {}

    /** A distance sample: how far the opponent was, your reach then, and whether you aimed at them. */
    public record Spot(long time, double dist, double outer, boolean on) {}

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

    /** Whether your last click came while the attack was still recharging. */
    public boolean lastClickLocked;
    /** Your last swing that landed, or null. */
    public Swing lastSwing;

    /** Your attack damage with what you hold. */
    public static double attackDamage(Player me) {
        return 1;
    }

    /** Seconds between full-charge swings with what you hold. */
    public static double attackDelay() {
        return 0.625;
    }

    /** The blocking item the entity holds up right now, or null. */
    public static ItemStack blockingWith(LivingEntity e) {
        return null;
    }

    /** Ticks the entity has been using its item. */
    public static int usingTicks(LivingEntity e) {
        return 0;
    }

    /** A short note on how the hit came, e.g. " · crit". */
    public static String kindText(Incoming in) {
        return in.kind() == null || in.kind().isEmpty() ? "" : " \u00b7 " + in.kind();
    }

    public void tickStart(Minecraft mc) {}

    public void onClick(boolean held) {}

    public void afterClick() {}

    public void onAttack(Player player, Entity target) {}

    public void onAttack(Player player, Entity target, EntityHitResult hit) {}

    public void onJumpKey(long now) {}

    public void onJab(Player player) {}

    public void onLunge(Player player) {}

    public void onLocalHurt(DamageSource cause) {}

    public void onGhostSwing(ArenaGhost ghost, String kind) {}

    public boolean sprintReady() {
        return false;
    }

    public void clearHistory() {}

    public float lostTotal() {
        return 0;
    }

    public int goodCancels() {
        return 0;
    }

    public Iterable<Map.Entry<String, Integer>> missCounts() {
        return new LinkedHashMap<String, Integer>().entrySet();
    }

    public Iterable<String> flags() {
        return List.of();
    }

    public int noneCount() {
        return 0;
    }

    public int resetCount() {
        return 0;
    }

    public String chargeTip() {
        return null;
    }

    public String missTip() {
        return null;
    }
}
