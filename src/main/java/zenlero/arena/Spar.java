package zenlero.arena;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import zenlero.Fight;
import zenlero.Keys;
import zenlero.compat.Mc;
import zenlero.online.Online;
import zenlero.online.SparLink;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/**
 * An online 1v1 spar in the arena. Each game runs its own arena with its own player; the friend
 * is a {@link SparFoe} driven by the snapshots their game sends over the spar link. A hit lands
 * where it was swung and is sent to the one hit; a round ends when a game sees its own player
 * fall. The inviting game hosts: its kit and place are both players'.
 */
public final class Spar {
    private Spar() {}

    private static final Gson GSON = new Gson();
    /** The world a spar opens from the menus. */
    static final String WORLD = "zenlero-spar";

    /** The partner of the spar now, and of the last one: {uuid, name}. */
    private static String[] peer, last;
    private static String status;
    /** The spar's id and link, whether your game hosts, and its first-to (0: no limit). */
    private static String id;
    private static SparLink link;
    private static boolean host;
    private static int firstTo;
    /** Rounds won by you and by the friend; your life (one a round) and swings, as snapshots carry them. */
    private static int yours, theirs, life, swings;
    /** The host's kit and place; the guest waits for them. */
    private static Kit.Loadout kit;
    private static String where;
    /** The spar opened its own world from the menus: it closes after. */
    private static boolean fromMenus;
    /** The arena key in a spar: a second press within 3 s leaves. */
    private static long keyAt;
    /** A link being left: it stays open a moment so the last reliable frames get out. */
    private static SparLink closing;
    private static String closingId;
    private static long closeAt;

    /** The last spar partner, {uuid, name}; null before the first spar. */
    public static String[] last() { return last; }

    /** The uuid of the partner of the spar now, or null. */
    public static String peer() { return peer == null ? null : peer[0]; }

    /** What the spar is doing, or null. */
    public static String status() { return status; }

    /** The friend's name in the spar now. */
    static String name() { return peer == null ? "friend" : peer[1]; }

    /** The kit both fight with. */
    static Kit.Loadout kit() { return kit; }

    /** The link's round trip in ms, or -1. */
    static int ping() { return link == null ? -1 : link.ping(); }

    /** Why a spar can't start here now, or null when it can. From the menus it opens its own world. */
    public static String refusal(Minecraft mc, String kind) {
        if (Arena.active() && !Arena.sparring()) return "Leave the arena first.";
        if (mc.getCurrentServer() != null) return "Leave the server first.";
        if (!"modern".equals(kind)) return "Your friend's game is too different to spar with.";
        return null;
    }

    /** A spar event from the online service: the start, and the signals of the link. */
    public static void event(String type, JsonObject m) {
        String sparId = str(m, "id");
        switch (type) {
            case "spar_start" -> {
                if (peer != null) leave();
                peer = new String[] {str(m, "with"), str(m, "name")};
                id = sparId;
                host = m.get("host").getAsBoolean();
                firstTo = Math.max(0, Online.firstTo(m));
                yours = theirs = 0;
                kit = null;
                where = null;
                status = "Connecting to " + peer[1] + "...";
                link = Online.sparLink(id, host, m.has("direct") && m.get("direct").getAsBoolean(),
                        line -> LoggerFactory.getLogger("zenlero").info("[ZenleRo] spar: {}", line));
                Minecraft mc = Minecraft.getInstance();
                fromMenus = mc.level == null;
                if (fromMenus) Mc.openSparWorld(WORLD, "ZenleRo spar", new TitleScreen(), () -> end("the spar world didn't open"));
            }
            case "signal" -> {
                if (link != null && sparId.equals(id)) link.onSignal(str(m, "data"));
            }
            case "spar_cancel" -> {
                if (link != null && sparId.equals(id)) end(name() + " left the spar");
            }
            default -> {}
        }
    }

    /** Each client tick: the link's messages, entering the arena once it's up, and your snapshot. */
    public static void tick(Minecraft mc) {
        if (closing != null && System.currentTimeMillis() > closeAt) {
            closing.close("left");
            Online.sparCancel(closingId);
            closing = null;
        }
        if (link == null) return;
        if (link.closedReason() != null) {
            end(link.closedReason());
            return;
        }
        for (SparLink.Msg msg; link != null && (msg = link.poll()) != null; ) {
            take(JsonParser.parseString(new String(msg.data, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        if (link == null) return;
        if (!Arena.sparring()) {
            status = peer[1] + ": " + link.describe();
            if (!link.up() || mc.level == null || mc.player == null) return;
            if (host && kit == null) {
                // The host's kit and place are both players'.
                kit = Kit.yours().copy();
                where = Arena.place().equals("terrain") || Arena.place().equals("saved") ? "colosseum" : Arena.place();
                JsonObject hello = new JsonObject();
                hello.addProperty("t", "hello");
                hello.addProperty("place", where);
                hello.add("kit", GSON.toJsonTree(kit));
                reliable(hello);
            }
            if (kit == null) return;
            String failed = Arena.enterSpar(where, UUID.fromString(peer[0]), peer[1], host);
            if (failed != null) {
                end(failed);
                return;
            }
            mc.gui.setScreen(null);
            Arena.say("§bZenleRo§r: spar with " + peer[1] + ", " + (firstTo == 0 ? "no round limit" : "first to " + firstTo)
                    + ". Leave: " + Keys.name(Keys.arena) + " twice.");
            return;
        }
        status = "Sparring " + peer[1] + " \u00b7 " + yours + "-" + theirs + " \u00b7 " + link.describe();
        LocalPlayer me = Arena.player();
        if (me.swinging && me.swingTime == 0) swings++;
        int flags = (me.onGround() ? SparFoe.GROUND : 0) | (me.isSprinting() ? SparFoe.SPRINT : 0)
                | (me.isShiftKeyDown() ? SparFoe.SNEAK : 0) | (me.isUsingItem() ? SparFoe.USING : 0)
                | (me.isUsingItem() && me.getUsedItemHand() == InteractionHand.OFF_HAND ? SparFoe.OFFHAND : 0);
        JsonArray s = new JsonArray();
        for (Number n : new Number[] {System.currentTimeMillis(), life & 0xFF, me.getX(), me.getY(), me.getZ(),
                me.getYRot(), me.getXRot(), me.getYHeadRot(), me.yBodyRot, flags,
                me.getInventory().getSelectedSlot(), me.getHealth(), me.getAbsorptionAmount(), swings}) s.add(n);
        JsonObject snap = new JsonObject();
        snap.add("s", s);
        link.send(snap.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** One message from the friend's game. */
    private static void take(JsonObject m) {
        if (m.has("s")) {
            JsonArray a = m.getAsJsonArray("s");
            if (Arena.ghost() instanceof SparFoe foe) foe.snapshot(new SparFoe.Snap(a.get(0).getAsLong(), a.get(1).getAsInt(),
                    a.get(2).getAsDouble(), a.get(3).getAsDouble(), a.get(4).getAsDouble(), a.get(5).getAsFloat(),
                    a.get(6).getAsFloat(), a.get(7).getAsFloat(), a.get(8).getAsFloat(), a.get(9).getAsInt(),
                    a.get(10).getAsInt(), a.get(11).getAsFloat(), a.get(12).getAsFloat(), a.get(13).getAsInt()),
                    System.currentTimeMillis());
            return;
        }
        switch (str(m, "t")) {
            case "hello" -> {
                kit = GSON.fromJson(m.get("kit"), Kit.Loadout.class);
                where = str(m, "place");
            }
            case "hit" -> {
                // Their swing landed on their copy of you: you take it here.
                if (!(Arena.ghost() instanceof SparFoe foe) || !Arena.sparring() || Arena.frozen()) return;
                JsonArray eye = m.getAsJsonArray("eye");
                foe.strikeFrom(new Vec3(eye.get(0).getAsDouble(), eye.get(1).getAsDouble(), eye.get(2).getAsDouble()));
                LocalPlayer me = Arena.player();
                DamageSource source = foe.damageSources().playerAttack(foe);
                double yaw = Math.toRadians(m.get("yaw").getAsDouble());
                if (me.hurt(source, m.get("damage").getAsFloat())) {
                    me.knockback(m.get("knockback").getAsDouble(), Math.sin(yaw), -Math.cos(yaw), source, 0, m.get("sprint").getAsBoolean());
                }
            }
            // They fell: the round is yours.
            case "round" -> {
                if (Arena.sparring()) Arena.endRound(true);
            }
            case "bye" -> end(name() + " left the spar");
            default -> {}
        }
    }

    /** Your hit landed on the friend's body here: their game is told, with where you struck from. */
    static void hit(float damage, Fight.Swing swing) {
        LocalPlayer me = Arena.player();
        boolean sprint = swing != null && swing.sprintHit();
        JsonObject m = new JsonObject();
        m.addProperty("t", "hit");
        m.addProperty("damage", damage);
        m.addProperty("knockback", 0.4 + (sprint ? 0.5 : 0));
        m.addProperty("sprint", sprint);
        m.addProperty("yaw", me.getYRot());
        JsonArray eye = new JsonArray();
        eye.add(me.getEyePosition().x);
        eye.add(me.getEyePosition().y);
        eye.add(me.getEyePosition().z);
        m.add("eye", eye);
        reliable(m);
    }

    /**
     * A round is over (the arena has logged it): the score, and whether the next one starts. When
     * you fell the friend's game is told; at the first-to the spar ends.
     */
    static boolean roundOver(boolean won, RoundStats stats) {
        if (won) yours++;
        else {
            theirs++;
            JsonObject m = new JsonObject();
            m.addProperty("t", "round");
            reliable(m);
        }
        life++;
        if (firstTo > 0 && Math.max(yours, theirs) >= firstTo) {
            Arena.say(stats.brief(yours > theirs, yours, theirs, " \u00b7 spar with " + name()));
            leave();
            return false;
        }
        return true;
    }

    /** The arena key in a spar: the first press warns, a second within 3 s leaves. False when not sparring. */
    public static boolean arenaKey() {
        if (!Arena.sparring()) return false;
        long now = System.currentTimeMillis();
        if (now - keyAt < 3000) leave();
        else Arena.say("§bZenleRo§r: press " + Keys.name(Keys.arena) + " again to leave the spar.");
        keyAt = now;
        return true;
    }

    /** The spar ended without you leaving: why, and out. */
    private static void end(String why) {
        Arena.say("§bZenleRo§r: spar over: " + why + ".");
        if (link != null) link.close(why);
        link = null;
        leave();
    }

    /** Ends the spar, or the try to start one. */
    public static void leave() {
        if (link != null) {
            JsonObject bye = new JsonObject();
            bye.addProperty("t", "bye");
            reliable(bye);
            closing = link;
            closingId = id;
            closeAt = System.currentTimeMillis() + 2000;
        } else if (id != null) {
            Online.sparCancel(id);
        }
        link = null;
        id = null;
        if (peer != null) last = peer;
        peer = null;
        status = null;
        if (Arena.sparring()) Arena.leave();
        if (fromMenus) Mc.quitToTitle();
        fromMenus = false;
    }

    private static void reliable(JsonObject m) {
        link.sendReliable(m.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
