package zenlero;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import zenlero.arena.Arena;
import zenlero.arena.TestBot;
import zenlero.beat.BeatScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** The /zenlero command words, answered on the client; other commands go on to the server. */
public final class Commands {
    /** A word: what it does with the words typed after it. */
    @FunctionalInterface
    public interface Word {
        void run(Minecraft mc, String[] args);
    }

    private static final Map<String, Word> WORDS = new LinkedHashMap<>();

    static {
        WORDS.put("skills", (mc, args) -> Skills.chatLines().forEach(line -> say(mc, line)));
        WORDS.put("arena", (mc, args) -> Arena.command(args));
        WORDS.put("arenas", (mc, args) -> Arena.arenas(args));
        WORDS.put("beat", BeatScreen::command);
    }

    private Commands() {}

    /** Answers a typed command (without its slash); true when it was a /zenlero one, which then stays here. */
    public static boolean handle(String command) {
        String[] words = command.trim().split("\\s+");
        if (words[0].equals("testbot")) {
            if (words.length < 2 || !TestBot.command(words[1]))
                say(Minecraft.getInstance(), "§bZenleRo§r: /testbot spear or /testbot hitbox.");
            return true;
        }
        if (!words[0].equals("zenlero")) return false;
        Minecraft mc = Minecraft.getInstance();
        Word word = words.length > 1 ? WORDS.get(words[1]) : null;
        if (word != null) word.run(mc, Arrays.copyOfRange(words, 2, words.length));
        else if (words.length > 1) say(mc, "§bZenleRo§r: no such word \"" + words[1] + "\". Try: " + list());
        else say(mc, "§bZenleRo§r: " + list());
        return true;
    }

    private static String list() {
        StringBuilder b = new StringBuilder();
        for (String w : WORDS.keySet()) b.append(b.isEmpty() ? "" : ", ").append("/zenlero ").append(w);
        return b.toString();
    }

    /** A line in your chat. */
    public static void say(Minecraft mc, String text) {
        if (mc.player != null) mc.player.displayClientMessage(Component.literal(text), false);
    }
}
