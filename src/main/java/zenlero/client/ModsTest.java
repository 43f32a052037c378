/*
 * Scripts the game client through fixed, tick-driven sequences that take screenshots and log
 * state, with the sequence chosen by system properties. tick is the only entry point and is called
 * once per client tick. It hands off to the arena, editor or server sequence when that property is
 * set, and otherwise runs the main feature tour. Each sequence is a state machine in static
 * fields: a step counter picks the action, and a wait counter skips that many ticks first. The
 * commands queue is filled in one step and drained one command per tick before the sequence moves
 * on, and register must have run for the tooltip overlay to draw.
 */
package zenlero.client;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Locale;

import zenlero.Passive;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives the game through the features for a screenshot review. Inert without
 * -Dzenlero.modsTest.
 */
public final class ModsTest {
    /**
     * Read once at class load; with this and every other mode property unset, register adds
     * nothing and tick returns at once.
     */
    public static final boolean ON = Boolean.getBoolean("zenlero.modsTest");
    /** Play a server instead of the local world: reconnect after a kick, and list the players. */
    static final boolean SERVER = Boolean.getBoolean("zenlero.modsTest.server");
    /**
     * Step and remaining ticks to skip for serverTick, kept apart from the main tour's step and
     * wait.
     */
    private static int serverStep;
    private static int serverWait;

    /** Whether this run feeds its own input to the game. */
    public static boolean drivesGame() {
        // True for the main tour, editor and server modes; the arena check is not counted here.
        return ON || SERVER || EDITOR;
    }

    private static final Logger LOG = LoggerFactory.getLogger("zenlero");
    /**
     * Starts at -1 so the first tick with a player and level makes it 0; it also advances during
     * waits.
     */
    private static int ticks = -1;
    private static int step;
    private static int wait;
    /**
     * FIFO shared by the main tour and the editor sequence; filled all at once, then sent by step
     * 1 of either sequence, one command per tick.
     */
    private static final ArrayDeque<String> commands = new ArrayDeque<>();
    /**
     * Stack drawn by tooltip each frame; EMPTY turns the overlay off, and the tour sets it to a
     * copy of a slot's stack.
     */
    private static ItemStack tooltipStack = ItemStack.EMPTY;
    /**
     * Makes the tooltip lines log only once per stack; step 7 clears it when switching to the
     * book.
     */
    private static boolean logged;

    private ModsTest() {}

    /**
     * Adds the tooltip layer last among the HUD elements so it draws over them; only the main tour
     * gets it.
     */
    public static void register() {
        if (!ON) return;
        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("zenlero", "mods_test_tooltip"), (graphics, tick) -> tooltip(graphics));
    }

    /** Draws the custom tooltip directly, over everything. */
    private static void tooltip(GuiGraphicsExtractor graphics) {
        if (tooltipStack.isEmpty()) return;
        Minecraft minecraft = Minecraft.getInstance();
        // Lines are rebuilt every frame from the current level and player, in the normal tooltip
        // mode.
        List<Component> lines = tooltipStack.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player, TooltipFlag.NORMAL);
        if (!logged) {
            logged = true;
            for (Component line : lines)
                LOG.info("[ZenleRo] mods test tooltip: {} (color {})", line.getString(),
                    line.getStyle().getColor() == null ? "none" : line.getStyle().getColor().serialize());
        }
        // The width is the widest line in font pixels; the box is centred horizontally and placed
        // 60 pixels above the vertical middle.
        int boxWidth = 0;
        for (Component line : lines) boxWidth = Math.max(boxWidth, minecraft.font.width(line));
        int left = graphics.guiWidth() / 2 - boxWidth / 2;
        int top = graphics.guiHeight() / 2 - 60;
        // The background reaches 4 pixels past the text on the left, right and top, and its bottom
        // is lines*10+2 below top, so 3 lines at top 100 span 96 to 132.
        graphics.fill(left - 4, top - 4, left + boxWidth + 4, top + lines.size() * 10 + 2, 0xF0100010);
        for (int i = 0; i < lines.size(); i++)
            graphics.text(minecraft.font, lines.get(i), left, top + i * 10, 0xFFFFFFFF, true);
    }

    /** Drags the HUD editor with the mouse instead. */
    static final boolean EDITOR = Boolean.getBoolean("zenlero.modsTest.editor");
    /**
     * editorTicks counts every tick with a player and level, including waiting ones, and gates
     * step 0.
     */
    private static int editorStep;
    private static int editorWait;
    private static int editorTicks;
    /**
     * Set in step 2 and driven directly in steps 3 and 4.
     */
    private static zenlero.client.HudEditorScreen editor;

    /**
     * The editor sequence sets up the player and shoots the HUD. It then opens the editor and
     * moves, resizes and hides boxes with synthetic mouse events. Finally it closes the editor,
     * logs the saved layout, shrinks the window and stops the game.
     */
    private static void editorTick(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.level == null) return;
        editorTicks++;
        if (editorWait > 0) { editorWait--; return; }
        switch (editorStep) {
            case 0 -> {
                // Once the world has run a while, give effects, some armor and
                // a worn sword for the boxes to show.
                if (editorTicks < 200) return;
                // Queued rather than sent, so step 1 sends them one per tick.
                for (String command : new String[] {
                    "effect give @s speed 300 1",
                    "effect give @s strength infinite 0",
                    "item replace entity @s armor.chest with diamond_chestplate",
                    "item replace entity @s armor.feet with iron_boots",
                    "item replace entity @s hotbar.0 with diamond_sword[damage=100]"
                }) commands.add(command);
                editorStep = 1;
            }
            case 1 -> {
                // Returns after each sent command, so with five queued the step moves on in the
                // sixth tick, the one that finds the queue empty.
                String command = commands.poll();
                if (command != null) { minecraft.player.connection.sendCommand(command); return; }
                minecraft.player.getInventory().setSelectedSlot(0);
                // Toggle sprint and the held key stay on until step 7 releases both.
                minecraft.options.toggleSprint().set(true);
                minecraft.options.keySprint.setDown(true);
                clearChat(minecraft);
                // 100 ticks for the commands' effects to show before the first shot.
                editorWait = 100;
                editorStep = 2;
            }
            case 2 -> {
                shot(minecraft, "e1-hud-before");
                logRects(minecraft, "before");
                editor = new zenlero.client.HudEditorScreen(null);
                minecraft.gui.setScreen(editor);
                editorWait = 10;
                editorStep = 3;
            }
            case 3 -> {
                shot(minecraft, "e2-editor");
                // Drop the FPS box on the hotbar and leave it there to be seen.
                float[] fps = editor.rectOf(InfoHud.Box.FPS);
                // Rects are x, y, width, height, so the grab point is the box centre; a box at
                // 10,10 sized 40x8 is grabbed at 30,14.
                double grabX = fps[0] + fps[2] / 2, grabY = fps[1] + fps[3] / 2;
                // One pixel right of the horizontal middle and 40 pixels above the bottom edge.
                double dropX = editor.width / 2.0 + 1, dropY = editor.height - 40;
                // The same button, 1, is used for the press, each drag and the release.
                editor.mouseClicked(mouse(grabX, grabY, 1), false);
                // Ten drag events move in equal tenths and each passes the per-step delta; going
                // from x 30 to 130 gives 40, 50, up to 130, with a delta of 10.
                for (int i = 1; i <= 10; i++)
                    editor.mouseDragged(mouse(grabX + (dropX - grabX) * i / 10, grabY + (dropY - grabY) * i / 10, 1),
                        (dropX - grabX) / 10, (dropY - grabY) / 10);
                editor.mouseReleased(mouse(dropX, dropY, 1));
                // Grow the armor readout.
                float[] armor = editor.rectOf(InfoHud.Box.ARMOR);
                // Two scroll events with a vertical amount of 1 at the box centre.
                editor.mouseScrolled(armor[0] + armor[2] / 2, armor[1] + armor[3] / 2, 0, 1);
                editor.mouseScrolled(armor[0] + armor[2] / 2, armor[1] + armor[3] / 2, 0, 1);
                // And turn the potion list off.
                float[] effects = editor.rectOf(InfoHud.Box.EFFECTS);
                // A click with button 3, five pixels inside the box's top-left corner.
                editor.mouseClicked(mouse(effects[0] + 5, effects[1] + 5, 3), false);
                editorWait = 10;
                editorStep = 4;
            }
            case 4 -> {
                shot(minecraft, "e3-editor-after");
                // The next shot, ten ticks later, shows the HUD with the editor closed.
                editor.onClose();
                editorWait = 10;
                editorStep = 5;
            }
            case 5 -> {
                shot(minecraft, "e4-hud-after");
                logRects(minecraft, "after");
                try {
                    java.nio.file.Path config = FabricLoader.getInstance().getConfigDir().resolve("zenlero.json");
                    String json = Files.readString(config);
                    // Logs the text from the "layout" key through the second closing brace after
                    // it, with whitespace collapsed, or "no layout" when the key is absent.
                    int start = json.indexOf("\"layout\"");
                    LOG.info("[ZenleRo] mods test: saved {}", start < 0 ? "no layout"
                        : json.substring(start, Math.min(json.length(), json.indexOf('}', json.indexOf('}', start) + 1) + 1))
                            .replaceAll("\\s+", " "));
                    LOG.info("[ZenleRo] mods test: effects list on = {}", ClientMods.get().effects);
                } catch (Exception e) {
                    LOG.warn("[ZenleRo] mods test: could not read the config", e);
                }
                // Resize the game with everything in place.
                minecraft.options.pauseOnLostFocus = false;
                minecraft.getWindow().setWindowed(960, 600);
                // 40 ticks for the new size to settle before the shot.
                editorWait = 40;
                editorStep = 6;
            }
            case 6 -> {
                shot(minecraft, "e5-resized");
                logRects(minecraft, "resized");
                editorWait = 10;
                editorStep = 7;
            }
            case 7 -> {
                minecraft.options.keySprint.setDown(false);
                minecraft.options.toggleSprint().set(false);
                // Step 8 falls to default, so nothing else runs.
                minecraft.stop();
                editorStep = 8;
            }
            default -> { }
        }
    }

    /**
     * A press at GUI coordinates with modifiers 0.
     */
    private static MouseButtonEvent mouse(double x, double y, int button) {
        return new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
    }

    /** Where each box landed, so the screenshots of a resize can be checked. */
    private static void logRects(Minecraft minecraft, String when) {
        // Sizes are in GUI-scaled units, the same space as the rects.
        int w = minecraft.getWindow().getGuiScaledWidth(), h = minecraft.getWindow().getGuiScaledHeight();
        StringBuilder boxes = new StringBuilder();
        for (InfoHud.Box box : InfoHud.Box.values()) {
            InfoHud.Drawn drawn = box.content(minecraft, true);
            // Boxes that have nothing to draw are left out of the log.
            if (drawn == null) continue;
            HudLayout.Pos place = HudLayout.get(box.id);
            float[] rect = InfoHud.rect(box, drawn, w, h);
            // Locale.ROOT keeps the decimal point a dot; offsets carry an explicit sign and the
            // scale has one decimal, e.g. " fps[A +4,-2 x1.5 -> 4,10 60x12]".
            boxes.append(String.format(Locale.ROOT, " %s[%s %+.0f,%+.0f x%.1f -> %.0f,%.0f %.0fx%.0f]",
                box.id, place.anchor, place.x, place.y, place.scale, rect[0], rect[1], rect[2], rect[3]));
        }
        LOG.info("[ZenleRo] mods test: boxes {} on {}x{}:{}", when, w, h, boxes);
    }

    /** Run the arena check instead: arena on, then off, then stop. */
    static final int ARENA = Integer.getInteger("zenlero.arenaTest", 0);
    private static int arenaTicks;

    /**
     * Enters after 200 ticks with a player, leaves ARENA*20 ticks later, and logs and stops 200
     * ticks after that; with ARENA 5 this is at 200, 300 and 500.
     */
    private static void arenaTick(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.level == null) return;
        arenaTicks++;
        if (arenaTicks == 200) {
            LOG.info("[ZenleRo] arena test: entering");
            minecraft.player.connection.sendCommand("zenlero arena");
        }
        if (arenaTicks == 200 + ARENA * 20) {
            LOG.info("[ZenleRo] arena test: leaving");
            minecraft.player.connection.sendCommand("zenlero arena leave");
        }
        if (arenaTicks == 400 + ARENA * 20) {
            LOG.info("[ZenleRo] arena test: done, held back by the passive rule: {}", Passive.dropped());
            minecraft.stop();
        }
    }

    /**
     * Modes are checked in the order arena, editor, server, main tour, so with several set only
     * the first runs.
     */
    public static void tick(Minecraft minecraft) {
        if (ARENA > 0) { arenaTick(minecraft); return; }
        if (EDITOR) { editorTick(minecraft); return; }
        if (SERVER) { serverTick(minecraft); return; }
        if (!ON || minecraft.player == null || minecraft.level == null) return;
        ticks++;
        if (wait > 0) { wait--; return; }
        switch (step) {
            case 0 -> {
                // The start gate needs 201 counted ticks, since the count begins at 0.
                if (ticks < 200) return;
                setup();
                step = 1;
            }
            case 1 -> {
                String command = commands.poll();
                if (command != null) { minecraft.player.connection.sendCommand(command); return; }
                minecraft.options.toggleSprint().set(true);
                minecraft.options.keySprint.setDown(true);
                // Slot 4 is empty after setup, so the first shot has nothing in the hand.
                minecraft.player.getInventory().setSelectedSlot(4);
                clearChat(minecraft);
                // Let the HUD settle before the first shot.
                wait = 120;
                step = 2;
            }
            // Each shot step captures what the step before prepared, then prepares the next; slot
            // 0 holds the sword.
            case 2 -> { shot(minecraft, "1-hud"); minecraft.player.getInventory().setSelectedSlot(0); wait = 8; step = 3; }
            // Slot 1 holds the golden apples for the food shot.
            case 3 -> { shot(minecraft, "2-iteminfo"); minecraft.player.getInventory().setSelectedSlot(1); wait = 30; step = 4; }
            case 4 -> {
                shot(minecraft, "3-food");
                // Hunger at amplifier 255 for 6 seconds (120 ticks), with 160 ticks of wait; the
                // tour then goes through steps 40 to 42 before coming back to 5.
                minecraft.player.connection.sendCommand("effect give @s hunger 6 255");
                wait = 160;
                step = 40;
            }
            case 5 -> { shot(minecraft, "4-cooldown"); minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK); wait = 20; step = 6; }
            // A copy of the sword stack is shown by the overlay in the next shot.
            case 6 -> { shot(minecraft, "5-nametag"); minecraft.options.setCameraType(CameraType.FIRST_PERSON);
                tooltipStack = minecraft.player.getInventory().getItem(0).copy(); wait = 10; step = 7; }
            case 7 -> { shot(minecraft, "6-tooltip");
                // Slot 3 is the enchanted book; logged is reset so its lines are logged too.
                tooltipStack = minecraft.player.getInventory().getItem(3).copy(); logged = false; wait = 10; step = 8; }
            case 8 -> { shot(minecraft, "6b-tooltip-book"); tooltipStack = ItemStack.EMPTY;
                // Age the dropped items close to despawning.
                for (Entity entity : minecraft.level.entitiesForRendering())
                    if (entity instanceof ItemEntity item) setAge(item, 5700);
                wait = 2; step = 9; }
            case 9 -> { shot(minecraft, "7a-despawn"); wait = 5; step = 10; }
            case 10 -> { shot(minecraft, "7b-despawn");
                // A hundred and fifty more lines, to see how many the chat keeps.
                for (int i = 0; i < 150; i++)
                    minecraft.gui.hud.getChat().addClientSystemMessage(Component.literal("chat line " + i));
                // Logs -1 if chatSize could not read the list.
                LOG.info("[ZenleRo] mods test: chat keeps {} messages after 150 more", chatSize(minecraft));
                // Mount the tamed horse.
                minecraft.player.connection.sendCommand("ride @s mount @e[type=horse,limit=1,sort=nearest]");
                wait = 20; step = 11; }
            // Opens the inventory while mounted; step 12 logs which screen came up.
            case 11 -> { minecraft.player.sendOpenInventory(); wait = 20; step = 12; }
            case 12 -> { shot(minecraft, "8-horse");
                LOG.info("[ZenleRo] mods test: screen {}", minecraft.gui.screen() == null ? "none" : minecraft.gui.screen().getClass().getSimpleName());
                if (minecraft.gui.screen() != null) minecraft.gui.screen().onClose();
                minecraft.options.keySprint.setDown(false);
                minecraft.options.toggleSprint().set(false);
                wait = 20; step = 13; }
            // Step 14 falls to default, so nothing else runs.
            case 13 -> { minecraft.stop(); step = 14; }
            case 40 -> {
                clearChat(minecraft);
                // Selects slot 4, then slot 1 again three ticks later in step 41, so the food shot
                // is taken after switching back to the apples.
                minecraft.player.getInventory().setSelectedSlot(4);
                wait = 3; step = 41;
            }
            case 41 -> { minecraft.player.getInventory().setSelectedSlot(1); wait = 40; step = 42; }
            case 42 -> { shot(minecraft, "3b-food-low");
                LOG.info("[ZenleRo] mods test: food {} saturation {} holding {}",
                    minecraft.player.getFoodData().getFoodLevel(),
                    minecraft.player.getFoodData().getSaturationLevel(),
                    minecraft.player.getMainHandItem().getHoverName().getString());
                // Start a cooldown on the ender pearls in the third hotbar slot.
                minecraft.player.getInventory().setSelectedSlot(2);
                // A 100-tick cooldown on the pearls now in hand; the 40-tick wait means step 5
                // shoots it with about 60 ticks left.
                minecraft.player.getCooldowns().addCooldown(minecraft.player.getMainHandItem(), 100);
                wait = 40; step = 5; }
            default -> {}
        }
    }

    private static void serverTick(Minecraft minecraft) {
        // The wait is counted down even before a player exists.
        if (serverWait > 0) { serverWait--; return; }
        switch (serverStep) {
            case 0 -> {
                if (minecraft.player == null || minecraft.level == null) return;
                // Waits 240 ticks after the player and level first appear.
                serverWait = 240; serverStep = 1;
            }
            case 1 -> {
                // The player list key is held for 10 ticks so the list is on screen for the shot.
                minecraft.options.keyPlayerList.setDown(true);
                serverWait = 10; serverStep = 2;
            }
            case 2 -> {
                shot(minecraft, "s1-tab");
                minecraft.options.keyPlayerList.setDown(false);
                LOG.info("[ZenleRo] mods test: on the server, waiting for a kick");
                serverStep = 3;
            }
            // Stay until the server lets go, then reconnect from the screen it sent us to.
            case 3 -> {
                // Polls every tick, with no limit, until a disconnected screen is showing.
                if (minecraft.gui.screen() instanceof DisconnectedScreen) {
                    serverWait = 20; serverStep = 4;
                }
            }
            case 4 -> {
                shot(minecraft, "s2-disconnected");
                boolean clicked = false;
                // Presses the first button whose label starts with "Reconnect", passing null to
                // onPress.
                for (var widget : Screens.getWidgets(minecraft.gui.screen()))
                    if (widget instanceof Button button
                            && button.getMessage().getString().startsWith("Reconnect")) {
                        LOG.info("[ZenleRo] mods test: pressing {}", button.getMessage().getString());
                        button.onPress(null); clicked = true; break;
                    }
                // Without such a button it stops the game; step 9 falls to default.
                if (!clicked) { LOG.info("[ZenleRo] mods test: no Reconnect button"); minecraft.stop(); serverStep = 9; return; }
                serverStep = 5;
            }
            case 5 -> {
                // Waits until a player and level exist again after the reconnect.
                if (minecraft.player != null && minecraft.level != null) {
                    LOG.info("[ZenleRo] mods test: reconnected");
                    serverWait = 60; serverStep = 6;
                }
            }
            case 6 -> { minecraft.stop(); serverStep = 9; }
            default -> {}
        }
    }

    /**
     * Queues the world setup that step 1 sends one command per tick. It sets survival rules and
     * clears the inventory and effects. It then fills the armor and hotbar slots 0 to 3, adds a
     * sidebar scoreboard, a tamed, saddled horse and a diamond dropped ahead with a maximum pickup
     * delay.
     */
    private static void setup() {
        commands.add("gamemode survival");
        commands.add("difficulty easy");
        commands.add("time set noon");
        commands.add("weather clear");
        commands.add("clear @s");
        commands.add("effect clear @s");
        commands.add("effect give @s speed 120 1");
        commands.add("effect give @s strength infinite 0");
        commands.add("effect give @s regeneration 8 1");
        commands.add("item replace entity @s armor.head with leather_helmet");
        commands.add("item replace entity @s armor.chest with golden_chestplate[enchantments={protection:4}]");
        commands.add("item replace entity @s armor.legs with diamond_leggings[enchantments={blast_protection:3,mending:1},damage=200]");
        commands.add("item replace entity @s armor.feet with netherite_boots[enchantments={thorns:3}]");
        commands.add("item replace entity @s hotbar.0 with diamond_sword[enchantments={sharpness:5,unbreaking:2,fire_aspect:2},damage=300]");
        commands.add("item replace entity @s hotbar.1 with golden_apple 5");
        commands.add("item replace entity @s hotbar.2 with ender_pearl 16");
        commands.add("item replace entity @s hotbar.3 with enchanted_book[stored_enchantments={protection:4,efficiency:3}]");
        commands.add("effect give @s hunger 2 40");
        commands.add("scoreboard objectives add mclabstest dummy \"Test board\"");
        commands.add("scoreboard objectives setdisplay sidebar mclabstest");
        commands.add("scoreboard players set Alice mclabstest 12");
        commands.add("scoreboard players set Bob mclabstest 7");
        // Removes existing horses so the nearest-horse selectors later hit the one summoned here.
        commands.add("kill @e[type=horse]");
        commands.add("summon horse ~3 ~ ~3 {Tame:1b,NoAI:1b,Attributes:[{id:\"minecraft:movement_speed\",base:0.3},{id:\"minecraft:jump_strength\",base:0.9}]}");
        commands.add("item replace entity @e[type=horse,limit=1,sort=nearest] saddle with saddle");
        commands.add("summon item ^ ^1 ^2 {Item:{id:\"minecraft:diamond\",count:1},PickupDelay:32767s}");
    }

    /**
     * Writes the declared age field by reflection; on failure it only warns and leaves the entity
     * unchanged.
     */
    private static void setAge(ItemEntity item, int age) {
        try {
            Field field = ItemEntity.class.getDeclaredField("age");
            field.setAccessible(true);
            field.setInt(item, age);
        } catch (Exception e) {
            LOG.warn("[ZenleRo] mods test: could not set an item's age", e);
        }
    }

    /** How many lines the chat currently keeps, through a field that has no accessor. */
    private static int chatSize(Minecraft minecraft) {
        // Returns -1 if the field is missing or cannot be read.
        try {
            Field field = ChatComponent.class.getDeclaredField("allMessages");
            field.setAccessible(true);
            return ((List<?>) field.get(minecraft.gui.hud.getChat())).size();
        } catch (Exception e) {
            return -1;
        }
    }

    private static void clearChat(Minecraft minecraft) {
        minecraft.gui.hud.getChat().clearMessages(false);
    }

    /**
     * Saves mods-<name>.png through Screenshot.grab from the main render target, and ignores the
     * result message.
     */
    private static void shot(Minecraft minecraft, String name) {
        Screenshot.grab(minecraft.gameDirectory, "mods-" + name + ".png",
            minecraft.gameRenderer.mainRenderTarget(), 1, component -> {});
    }
}
