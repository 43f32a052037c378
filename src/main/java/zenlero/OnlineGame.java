package zenlero;

import java.util.function.Consumer;

import zenlero.arena.Arena;
import zenlero.arena.Spar;
import zenlero.compat.Mc;
import zenlero.online.Online;

import net.fabricmc.loader.api.FabricLoader;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The game's side of ZenleRo online: who you are, the game thread, and what the screens ask of it. */
public final class OnlineGame implements Online.Platform {
    private static final Logger LOG = LoggerFactory.getLogger("zenlero");

    public static final OnlineGame INSTANCE = new OnlineGame();

    private OnlineGame() {}

    @Override
    public String name() {
        return Minecraft.getInstance().getUser().getName();
    }

    @Override
    public void join(String serverId) throws Exception {
        Mc.joinServer(serverId);
    }

    @Override
    public void post(Runnable gameThreadWork) {
        Minecraft.getInstance().execute(gameThreadWork);
    }

    @Override
    public void log(String line) {
        LOG.info("[ZenleRo] {}", line);
    }

    /** Each client tick: online follows the switch, your status goes out, and notices show. */
    public static void tick(Minecraft mc) {
        Config c = Config.INSTANCE;
        if (c.online && Online.state() == Online.State.OFF) Online.start(INSTANCE);
        Online.alertOnline = c.onlineAlerts;
        if (Online.connected()) Online.status(state(mc), version(), mc.getCurrentServer() == null ? null : mc.getCurrentServer().ip);
        for (Online.Notice n; (n = Online.notices.pollFirst()) != null; ) {
            boolean said = n.kind.equals("chat") || n.title.equals("ZenleRo online");
            show(said ? n.title + ": " + n.text : n.title + " " + n.text);
        }
    }

    /** A line in chat in a world, a toast in the menus. */
    private static void show(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.displayClientMessage(Component.literal("§bZenleRo§r: " + text), false);
        else Mc.toast("ZenleRo online", text);
    }

    /** What you're doing, as friends see it. */
    private static String state(Minecraft mc) {
        if (Arena.sparring()) return "spar";
        if (Arena.replaying()) return "replay";
        if (Arena.active()) return "arena";
        if (mc.level == null) return "menu";
        return mc.getCurrentServer() != null ? "server" : "single";
    }

    /** Invites a friend to a spar; status hears how it went. */
    public static void invite(String uuid, String name, Consumer<String> status) {
        status.accept("Inviting " + name + "...");
        Online.sparInvite(uuid, "modern", "duel", Config.INSTANCE.sparFirstTo, reply -> status.accept(
                "error".equals(reply.get("t").getAsString()) ? reply.get("msg").getAsString()
                        : "Spar invite sent to " + name + "."));
    }

    /** Answers a spar invite; the line for the screen's status. */
    public static String answerSpar(String inviteId, boolean accept) {
        Online.Invite in = Online.invites.get(inviteId);
        String name = in != null ? in.name : "your friend";
        if (accept && in != null) {
            String why = Spar.refusal(Minecraft.getInstance(), "1.8".equals(in.rules) ? "1.8" : "modern");
            if (why != null) return "Can't spar here: " + why;
        }
        Online.sparAnswer(inviteId, accept, Online.allowDirect, reply -> {
            if ("error".equals(reply.get("t").getAsString())) show(reply.get("msg").getAsString());
        });
        return accept ? "Accepted: connecting to " + name + "..." : "Declined " + name + "'s invite.";
    }

    /** Time left until then: "45 s" or "1:30". */
    public static String left(long untilMillis) {
        long s = Math.max(0, (untilMillis - System.currentTimeMillis() + 999) / 1000);
        return s < 60 ? s + " s" : s / 60 + ":" + String.format("%02d", s % 60);
    }

    /** The game's version, as friends see it. */
    public static String version() {
        return FabricLoader.getInstance().getModContainer("minecraft")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("?");
    }
}
