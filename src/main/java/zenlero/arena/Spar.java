package zenlero.arena;

import net.minecraft.client.Minecraft;

/** An online 1v1 spar in the arena: what the arena and the friends screen ask of it. */
public final class Spar {
    private Spar() {}

    /** The partner of the spar now, and of the last one: {uuid, name}. */
    private static String[] peer, last;
    private static String status;

    /** The last spar partner, {uuid, name}; null before the first spar. */
    public static String[] last() { return last; }

    /** The uuid of the partner of the spar now, or null. */
    public static String peer() { return peer == null ? null : peer[0]; }

    /** What the spar is doing, or null. */
    public static String status() { return status; }

    /** Why a spar can't start here now, or null when it can. */
    public static String refusal(Minecraft mc, String kind) {
        if (mc.level == null || mc.player == null) return "Join a world first.";
        if (Arena.active() && !Arena.sparring()) return "Leave the arena first.";
        if (!"modern".equals(kind)) return "Your friend's game is too different to spar with.";
        return null;
    }

    /** Ends the spar, or the try to start one. */
    public static void leave() {
        if (peer != null) last = peer;
        peer = null;
        status = null;
        if (Arena.sparring()) Arena.leave();
    }
}
