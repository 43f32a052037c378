package zenlero.arena;

import net.minecraft.client.Minecraft;

/** An online 1v1 spar: its calls as the arena needs them. */
public final class Spar {
    private Spar() {}

    public static String[] last() { return null; }
    public static String peer() { return null; }
    public static String status() { return null; }
    public static String refusal(Minecraft mc, String kind) { return null; }
    public static void leave() {}
}
