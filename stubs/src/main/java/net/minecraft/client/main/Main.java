// Stand-in for the game's main: Fabric Loader's launch runs it in a transforming class loader. It
// boots the stand-in client, joins a flat singleplayer level and then reads the player's actions
// from standard input, one a line, printing the chat the player sees:
//   /COMMAND        typed into chat and sent as the client sends commands
//   tick [N]        runs N ticks of the client and its integrated server (1 if left out)
//   attack | use    clicks the attack or use button, then runs a tick
//   jump            holds jump for a tick
//   key NAME        presses and releases a key ("k", "space", "escape", ...), then runs a tick
//   hold | release NAME  holds a key down until it is released ("mouse.right": the use button)
//   look YAW PITCH  turns the player
//   move X Y Z      puts the player at X Y Z
//   connect NAME IP joins a multiplayer server (served locally, seen as remote)
//   kick [REASON]   the server lets the player go: the disconnected screen opens
//   click X Y       clicks the open screen at X Y (rclick: with the right button)
//   drag X0 Y0 X1 Y1  presses at X0 Y0, drags to X1 Y1 and lets go
//   scroll X Y N    scrolls the open screen at X Y by N
//   type TEXT       types TEXT into the open screen
//   screen | hud    prints what the open screen or the HUD draws (screen X Y: mouse at X Y)
//   world           prints the camera and what each entity's renderer draws
//   quit
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.knot.Knot;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4fStack;
import org.joml.Vector3f;

public class Main {
    public static void main(String[] args) throws Exception {
        Knot.launch(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** Runs the client on the given actions; Knot calls it inside the game's class loader. */
    public static void run(BufferedReader in, PrintStream out) throws Exception {
        File gameDir = FabricLoader.getInstance().getGameDir().toFile();
        // The game's logging writes under logs/ from the start.
        new File(gameDir, "logs").mkdirs();
        Minecraft mc = new Minecraft(gameDir, out, System.getProperty("zenlero.player", "Player"));
        mc.joinSingleplayer(mc.getUser().name());
        out.println("[game] joined a flat singleplayer level as " + mc.player.getName().getString());
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit") || !mc.isRunning()) break;
            try {
                act(mc, line, out);
            } catch (RuntimeException e) {
                out.println("[game] can't do \"" + line + "\": " + e);
            }
        }
        mc.destroy();
        out.flush();
    }

    private static void act(Minecraft mc, String line, PrintStream out) {
        if (line.startsWith("/")) {
            mc.player.connection.sendCommand(line.substring(1));
            return;
        }
        String[] w = line.split("\\s+");
        // The player sees the screen drawn before using the mouse on it.
        if (mc.gui.screen() != null && (w[0].endsWith("click") || w[0].equals("drag") || w[0].equals("scroll"))) {
            draw(mc, mc.gui.screen(), new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight()), -1, -1);
        }
        switch (w[0]) {
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick(mc);
            }
            case "attack" -> press(mc, InputConstants.getKey("mouse.left"));
            case "use" -> press(mc, InputConstants.getKey("mouse.right"));
            case "jump" -> press(mc, InputConstants.getKey("space"));
            case "key" -> press(mc, InputConstants.getKey(w[1]));
            case "hold", "release" -> {
                InputConstants.Key key = InputConstants.getKey(w[1]);
                if (w[0].equals("hold")) InputConstants.HELD.add(key.value());
                else InputConstants.HELD.remove(key.value());
                KeyMapping.set(key, w[0].equals("hold"));
            }
            case "look" -> {
                mc.player.setYRot(Float.parseFloat(w[1]));
                mc.player.setXRot(Float.parseFloat(w[2]));
            }
            case "connect" -> mc.joinServer(new ServerData(w[1], w[2]));
            case "kick" -> {
                Component reason = Component.literal(line.length() > 5 ? line.substring(5) : "Kicked by an operator");
                mc.disconnectFromWorld(reason);
                mc.gui.setScreen(new DisconnectedScreen(new JoinMultiplayerScreen(new TitleScreen()), Component.literal("Connection Lost"), reason));
            }
            case "move" -> mc.player.setPos(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "click", "rclick" -> {
                Screen screen = mc.gui.screen();
                MouseButtonEvent event = new MouseButtonEvent(Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                        new MouseButtonInfo(w[0].equals("click") ? 0 : 1, 0));
                if (screen != null && ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event)) {
                    screen.mouseClicked(event, false);
                }
            }
            case "drag" -> {
                Screen screen = mc.gui.screen();
                double x0 = Double.parseDouble(w[1]), y0 = Double.parseDouble(w[2]);
                double x1 = Double.parseDouble(w[3]), y1 = Double.parseDouble(w[4]);
                if (screen != null) {
                    screen.mouseClicked(new MouseButtonEvent(x0, y0, new MouseButtonInfo(0, 0)), false);
                    screen.mouseDragged(new MouseButtonEvent(x1, y1, new MouseButtonInfo(0, 0)), x1 - x0, y1 - y0);
                    screen.mouseReleased(new MouseButtonEvent(x1, y1, new MouseButtonInfo(0, 0)));
                }
            }
            case "scroll" -> {
                Screen screen = mc.gui.screen();
                if (screen != null) screen.mouseScrolled(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0, Double.parseDouble(w[3]));
            }
            case "type" -> {
                Screen screen = mc.gui.screen();
                if (screen != null) for (char c : line.substring(5).toCharArray()) screen.charTyped(new CharacterEvent(c, 0));
            }
            case "screen" -> {
                if (mc.gui.screen() == null) out.println("[screen] none");
                else if (w.length > 2) print(mc, out, mc.gui.screen(), Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                else print(mc, out, mc.gui.screen());
            }
            case "hud" -> print(mc, out, null);
            case "world" -> world(mc, out);
            default -> out.println("[game] unknown action: " + line);
        }
    }

    /** The game's pace: 20 ticks a second (-Dstandin.tickMillis sets another; 0 runs them at once). */
    private static final long TICK_NANOS = Long.getLong("standin.tickMillis", 50) * 1_000_000L;
    private static long nextTick;

    /** Runs one client tick, after waiting for its turn as the game's loop does. */
    private static void tick(Minecraft mc) {
        long wait = nextTick - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        nextTick = Math.max(System.nanoTime(), nextTick) + TICK_NANOS;
        mc.tick();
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
        tick(mc);
        KeyMapping.set(key, false);
        InputConstants.HELD.remove(key.value());
    }

    private static void print(Minecraft mc, PrintStream out, Screen screen) {
        print(mc, out, screen, -1, -1);
    }

    /** What the level view shows: the camera, and each entity's renderer output. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void world(Minecraft mc, PrintStream out) {
        if (mc.player == null) return;
        Matrix4fStack pose = new Matrix4fStack(4);
        mc.gameRenderer.bobHurt(pose, 0.0f);
        Vector3f up = pose.transformDirection(new Vector3f(0, 1, 0));
        out.printf(Locale.ROOT, "[world] %s camera at eye height %.2f, tilted %.1f° sideways and %.1f° forward%n",
                mc.options.getCameraType().isFirstPerson() ? "first-person" : "third-person",
                mc.gameRenderer.mainCamera().position().y - mc.player.getY(),
                Math.toDegrees(Math.atan2(-up.x, up.y)) + 0.0, Math.toDegrees(Math.atan2(up.z, up.y)) + 0.0);
        for (Entity e : mc.level.entitiesForRendering()) {
            EntityRenderer renderer = mc.getEntityRenderDispatcher().getRenderer(e);
            if (renderer == null || e == mc.player && mc.options.getCameraType().isFirstPerson()) continue;
            EntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(e, state, 1.0f);
            StringBuilder line = new StringBuilder("[world] " + e.getName().getString() + ": ");
            line.append(renderer.submit(state) ? "drawn" : "not drawn");
            if (state.nameTag != null) line.append(", name tag '").append(state.nameTag.getString()).append('\'');
            if (renderer instanceof LivingEntityRenderer living)
                for (Object layer : living.drawnLayers) line.append(", layer ").append(layer.getClass().getName());
            out.println(line);
        }
    }

    /** One frame of the screen, with Fabric's after-draw event. */
    private static void draw(Minecraft mc, Screen screen, GuiGraphicsExtractor g, int mouseX, int mouseY) {
        screen.extractRenderState(g, mouseX, mouseY, 1.0f);
        ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, g, mouseX, mouseY, 1.0f);
    }

    /** Prints what the screen draws with the mouse resting at (mouseX, mouseY). */
    private static void print(Minecraft mc, PrintStream out, Screen screen, int mouseX, int mouseY) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        if (screen != null) draw(mc, screen, g, mouseX, mouseY);
        else mc.gui.hud.render(g, DeltaTracker.ONE);
        out.println(screen != null ? "[screen] " + screen.getTitle().getString() : "[hud]");
        for (GuiGraphicsExtractor.Drawn d : g.drawn) out.println("  " + d.x() + "," + d.y() + "  " + d.text());
    }
}
