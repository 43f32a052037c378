// Stand-in for the game's main: Fabric Loader's launch runs it in a transforming class loader. It
// boots the stand-in client, joins a flat singleplayer level and then reads the player's actions
// from standard input, one a line, printing the chat the player sees:
//   /COMMAND        typed into chat and sent as the client sends commands
//   tick [N]        runs N ticks of the client and its integrated server (1 if left out)
//   attack | use    clicks the attack or use button, then runs a tick
//   jump            holds jump for a tick
//   key NAME        presses and releases a key ("k", "space", "escape", ...), then runs a tick
//   look YAW PITCH  turns the player
//   move X Y Z      puts the player at X Y Z
//   click X Y       clicks the open screen at X Y
//   type TEXT       types TEXT into the open screen
//   screen | hud    prints what the open screen or the HUD draws
//   quit
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.knot.Knot;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public class Main {
    public static void main(String[] args) throws Exception {
        Knot.launch(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** Runs the client on the given actions; Knot calls it inside the game's class loader. */
    public static void run(BufferedReader in, PrintStream out) throws Exception {
        File gameDir = FabricLoader.getInstance().getGameDir().toFile();
        Minecraft mc = new Minecraft(gameDir, out, System.getProperty("zenlero.player", "Player"));
        mc.joinSingleplayer(mc.getUser().name());
        out.println("[game] joined a flat singleplayer level as " + mc.player.getName().getString());
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            try {
                act(mc, line, out);
            } catch (RuntimeException e) {
                out.println("[game] can't do \"" + line + "\": " + e);
            }
        }
        mc.stop();
        out.flush();
    }

    private static void act(Minecraft mc, String line, PrintStream out) {
        if (line.startsWith("/")) {
            mc.player.connection.sendCommand(line.substring(1));
            return;
        }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) mc.tick();
            }
            case "attack" -> press(mc, InputConstants.getKey("mouse.left"));
            case "use" -> press(mc, InputConstants.getKey("mouse.right"));
            case "jump" -> press(mc, InputConstants.getKey("space"));
            case "key" -> press(mc, InputConstants.getKey(w[1]));
            case "look" -> {
                mc.player.setYRot(Float.parseFloat(w[1]));
                mc.player.setXRot(Float.parseFloat(w[2]));
            }
            case "move" -> mc.player.setPos(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "click" -> {
                Screen screen = mc.gui.screen();
                if (screen != null) {
                    screen.mouseClicked(new MouseButtonEvent(Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                            new MouseButtonInfo(0, 0)), false);
                }
            }
            case "type" -> {
                Screen screen = mc.gui.screen();
                if (screen != null) for (char c : line.substring(5).toCharArray()) screen.charTyped(new CharacterEvent(c, 0));
            }
            case "screen" -> {
                if (mc.gui.screen() == null) out.println("[screen] none");
                else print(mc, out, mc.gui.screen());
            }
            case "hud" -> print(mc, out, null);
            default -> out.println("[game] unknown action: " + line);
        }
    }

    /** Holds the key down through one tick, then lets it go. */
    private static void press(Minecraft mc, InputConstants.Key key) {
        Screen screen = mc.gui.screen();
        if (screen != null && key.value() > 2) {
            KeyEvent event = new KeyEvent(key.value(), 0, 0);
            screen.keyPressed(event);
            ScreenKeyboardEvents.afterKeyPress(screen).invoker().afterKeyPress(screen, event);
            return;
        }
        InputConstants.HELD.add(key.value());
        KeyMapping.set(key, true);
        mc.tick();
        KeyMapping.set(key, false);
        InputConstants.HELD.remove(key.value());
    }

    private static void print(Minecraft mc, PrintStream out, Screen screen) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        if (screen != null) screen.extractRenderState(g, -1, -1, 1.0f);
        else mc.gui.hud.render(g, DeltaTracker.ONE);
        out.println(screen != null ? "[screen] " + screen.getTitle().getString() : "[hud]");
        for (GuiGraphicsExtractor.Drawn d : g.drawn) out.println("  " + d.x() + "," + d.y() + "  " + d.text());
    }
}
