package zenlero.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import zenlero.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client mods, HUD boxes and screens, run from the start on made-up input (GUI 427x240). */
class ClientJobsTest {
    @TempDir Path dir;

    /** The 25 switches in the order the client mods screen lays them out. */
    static final String[] SWITCHES = {"fps", "ping", "serverTps", "keystrokes", "sprintStatus", "effects",
        "hideVanillaEffects", "armorStatus", "itemInfo", "saturation", "armorBar", "scoreboardNumbers", "tabPingNumbers",
        "ownNametag", "itemDespawn", "tooltips", "crosshairExtras", "longChat", "reconnect", "steadyHurtTilt",
        "instantSneak", "killStreak", "hitCombo", "streakAura", "horseStats"};

    private JsonObject mods() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/zenlero.json"))).getAsJsonObject().getAsJsonObject("mods");
    }

    /** The click that hits switch i: two columns of 13 rows, 150 wide and 14 apart from y 28. */
    private static String toggle(String click, int i) {
        return click + " " + (i < 13 ? 133 : 293) + " " + (34 + (i % 13) * 14);
    }

    private static Object mc() throws Exception {
        return Start.loaded("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
    }

    @Test
    void everySwitchFlipsAndIsSaved() throws Exception {
        List<String> actions = new ArrayList<>(List.of("key k", "click 320 194"));
        for (int i = 0; i < SWITCHES.length; i++) actions.add(toggle("click", i));
        // A right click steps the FPS switch back.
        actions.addAll(List.of(toggle("rclick", 0), "screen 133 34"));
        String out = Start.run(dir, actions.toArray(String[]::new));
        // Each switch is a button with its tooltip; each click wrote the flag and saved.
        assertTrue(out.contains("FPS: ON") && out.contains("Frames a second, top left."), out);
        JsonObject saved = mods();
        ClientMods defaults = new ClientMods();
        for (int i = 0; i < SWITCHES.length; i++) {
            boolean was = ClientMods.class.getField(SWITCHES[i]).getBoolean(defaults);
            assertEquals(i == 0 ? was : !was, saved.get(SWITCHES[i]).getAsBoolean(), SWITCHES[i]);
        }
    }

    @Test
    void hudEditorMovesResizesHidesAndResets() throws Exception {
        String out = Start.run(dir, "key right.shift", "screen", "drag 30 10 200 120", "drag 230 120 260 120",
            "rclick 400 10", "scroll 400 180 1", "key escape", "hud");
        // Right Shift opens the editor, which shows every box, samples where there is no data.
        assertTrue(out.contains("[screen] Edit HUD") && out.contains("42 ms") && out.contains("Sprinting (Toggled)"), out);
        JsonObject layout = mods().getAsJsonObject("layout");
        // The FPS box was dropped in the middle (anchored there) and pulled 30 px wider;
        // the ping box is hidden and the armor box one scroll step bigger.
        JsonObject fps = layout.getAsJsonObject("fps");
        assertEquals("MIDDLE_CENTER", fps.get("anchor").getAsString());
        assertEquals(1.5, fps.get("scale").getAsDouble(), 1e-6);
        assertEquals(1.1, layout.getAsJsonObject("armor").get("scale").getAsDouble(), 1e-6);
        assertFalse(mods().get("ping").getAsBoolean());
        // The HUD draws the box where it was left.
        assertTrue(out.contains("[hud]") && out.substring(out.indexOf("[hud]")).matches("(?s).*1[5-9]\\d,1\\d\\d  \\d+ FPS.*"), out);
        Start.run(dir, "key right.shift", "click 150 15", "key escape");
        assertEquals(0, mods().getAsJsonObject("layout").size());
    }

    @Test
    void keysRebindClashClearAndReset() throws Exception {
        String out = Start.run(dir, "key k", "click 175 194", "click 280 30", "key w", "screen 280 30");
        // The arena key moved onto W, which walking forward also uses: shown as a clash.
        assertTrue(out.contains("Also used by Walk Forwards. Both happen when you press it."), out);
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("key_key.zenlero.arena:key.keyboard.w"));
        // Read back at the next start: W opens the menu. None clears the key, Reset puts K back.
        out = Start.run(dir, "key w", "click 175 194", "click 340 30", "screen", "click 385 30", "screen");
        String[] screens = out.split("\\[screen\\] ZenleRo keys");
        assertTrue(screens[1].contains("Unknown") && screens[2].contains("278,27  K"), out);
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("key_key.zenlero.arena:key.keyboard.k"));
    }

    @Test
    void soundsAreListedMutedAndRecorded() throws Exception {
        // The clicks of the buttons are sounds; a click on a row mutes that sound.
        String out = Start.run(dir, "key k", "click 250 194", "tick", "screen", "click 100 25", "click 280 226", "screen",
            "click 110 226", "click 110 226", "click 110 226", "screen");
        String[] screens = out.split("\\[screen\\] ZenleRo sounds");
        // The click that opened the screen is still playing: picked up from the engine's channels.
        assertTrue(screens[1].contains("§aminecraft:ui.button.click") && screens[1].contains("ui · 1x"), out);
        // Muted, the click on Record was swallowed: still one play, and nothing recorded for it.
        assertTrue(screens[2].contains("Recording") && screens[2].contains("muted §7ui · 1x"), out);
        // Unmuted (that click still swallowed), the next two clicks were heard and recorded.
        assertTrue(screens[3].contains("ui · 3x"), out);
        List<String> csv = Files.readAllLines(dir.resolve("zenlero/sounds.csv"));
        assertEquals("time_ms,sound,source,volume,pitch", csv.get(0));
        assertEquals(3, csv.size());
        assertTrue(csv.get(1).endsWith(",minecraft:ui.button.click,ui,0.250,1.000"), csv.get(1));
    }

    @Test
    void hudBoxesShowThePlayersState() throws Exception {
        String out = Start.run(dir, "/effect give @s speed 120 1", "/effect give @s strength infinite 0",
            "/item replace entity @s armor.chest with golden_chestplate[enchantments={protection:4}]",
            "/item replace entity @s armor.legs with diamond_leggings[damage=200]",
            "/give @s shulker_box[container=[{slot:0,item:{id:\"minecraft:diamond\",count:5}},{slot:1,item:{id:\"minecraft:emerald\",count:2}},{slot:2,item:{id:\"minecraft:diamond\",count:1}}]]",
            "/give @s golden_apple 3", "key k", "click 320 194", toggle("click", 2), toggle("click", 3), "key escape",
            "key escape", "tick 25", "hold left.control", "hold w", "attack", "attack", "attack", "hud", "release w",
            "release left.control", "key 2", "hud", "hold mouse.right", "tick 10", "hud");
        String hud = out.substring(out.indexOf("[hud]"));
        // FPS, sprint, effects, armor durability, the box's contents, TPS and the keystrokes.
        for (String shown : new String[] {"20 FPS", "Sprinting (Key Held)", "Speed II", "1:5", "Strength I", "∞", "112", "295",
                "Diamond x6", "Emerald x2", "TPS", "3 CPS", "[hud/armor_full]"}) assertTrue(hud.contains(shown), shown + "\n" + hud);
        // With the effects box on, the game's own icons at the top right are gone.
        assertTrue(hud.contains("3,117  [mob_effect/speed]") && !hud.matches("(?s).*\\d+,1  \\[mob_effect/.*"), hud);
        // Holding a golden apple, the food it would add shows on the full hunger bar.
        String apple = out.substring(out.indexOf("[hud]", out.indexOf("[hud]") + 1));
        assertTrue(apple.contains("x3") && apple.split("hud/food_full").length > 5, apple);
        // Eating shows its progress under the crosshair.
        assertTrue(out.substring(out.lastIndexOf("[hud]")).contains("[hud/crosshair_attack_indicator_progress"), out);
    }

    @Test
    void hitComboBoxOnASummonedHorse() throws Exception {
        String out = Start.run(dir, "/summon horse ~ ~ ~2", "look 0 30", "tick 20", "attack", "hud", "world",
            "/ride @s mount @e[type=horse,limit=1,sort=nearest]", "hold w", "tick 20");
        // Your hit starts the combo box under the crosshair.
        assertTrue(out.substring(out.indexOf("[hud]")).contains("1x") && out.contains("COMBO"), out);
        // The horse is drawn, and its rider sits on its back instead of walking off.
        assertTrue(out.contains("[world] Horse: drawn"), out);
        Object player = mc().getClass().getField("player").get(mc());
        Object horse = player.getClass().getMethod("getVehicle").invoke(player);
        Method y = Start.loaded("net.minecraft.world.entity.Entity").getMethod("getY");
        assertEquals(1.6, (double) y.invoke(player) - (double) y.invoke(horse), 1e-6);
    }

    @Test
    void itemInfoFadesAfterASwitch() throws Exception {
        System.setProperty("standin.tickMillis", "50");
        String out;
        try {
            out = Start.run(dir, "/give @s diamond_sword[enchantments={sharpness:5}]", "tick", "hud", "tick 50", "hud");
        } finally {
            System.clearProperty("standin.tickMillis");
        }
        // The sword's enchantments show when it comes to hand, and are gone two seconds later.
        String[] huds = out.split("\\[hud\\]");
        assertTrue(huds[1].contains("Sharpness V") && !huds[2].contains("Sharpness V"), out);
    }

    @Test
    void chatStopsBelowTheBoxes() throws Exception {
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < 20; i++) actions.add("/gamemode survival");
        actions.addAll(List.of("hold left.control", "hold w", "key t", "hud"));
        String hud = Start.run(dir, actions.toArray(String[]::new));
        hud = hud.substring(hud.indexOf("[hud]"));
        // Open chat would reach y 20, but the sprint box ends at 68: 14 lines, the top at 74.
        assertTrue(hud.contains("4,56  Sprinting (Key Held)") && hud.contains("4,74  Set own game mode") && !hud.contains("4,65  Set"), hud);
    }

    @Test
    void reconnectHorseStatsTooltipsAndTheSwitchHooks() throws Exception {
        String out = Start.run(dir, "connect Hyp mc.example.net", "tick 2", "kick Server closed", "screen", "click 213 160",
            "/summon horse ~3 ~ ~3 {Attributes:[{id:\"minecraft:movement_speed\",base:0.3},{id:\"minecraft:jump_strength\",base:0.9}]}",
            "/ride @s mount @e[type=horse,limit=1,sort=nearest]", "key e", "screen", "key escape",
            "/ride @s dismount", "/item replace entity @s hotbar.0 with diamond_sword[enchantments={sharpness:5,fire_aspect:1},damage=300]",
            "key e", "screen 135 185",
            "/scoreboard objectives add kills dummy \"Test board\"", "/scoreboard objectives setdisplay sidebar kills",
            "/scoreboard players set Alice kills 12", "key escape", "hold tab", "hud");
        // The disconnected screen offers the way back, which joins again.
        assertTrue(out.contains("Reconnect to Hyp") && out.split("joined Hyp").length == 3, out);
        // The horse's stats beside its inventory.
        assertTrue(out.contains("Speed 12.65 b/s") && out.contains("Jump 4.43 blocks") && out.contains("hearts)"), out);
        // The durability line under the enchantments.
        assertTrue(out.contains("Fire Aspect I") && out.contains("Durability: 1261 / 1561"), out);
        // Scores hidden on the sidebar, and the tab list's ping as a number.
        String hud = out.substring(out.lastIndexOf("[hud]"));
        assertTrue(hud.contains("364,114  Alice") && !hud.matches("(?s).*\\d+,114  12\n.*"), hud);
        assertTrue(hud.contains("  0\n") && !hud.contains("ping_5"), hud);
    }

    @Test
    void theWorldViewFollowsTheSwitches() throws Exception {
        System.setProperty("zenlero.auraTest", "1");
        String out;
        try {
            out = Start.run(dir, "key f5", "/summon item ~ ~ ~2 {Item:{id:\"minecraft:diamond\",count:1}}", "tick 5605",
                "world", "hold left.shift", "tick", "world");
        } finally {
            System.clearProperty("zenlero.auraTest");
        }
        // Your own name tag in third person; the dropped diamond blinks in its last 20 s;
        // the camera drops to the crouched eye height at once. The aura layer on you.
        assertTrue(out.contains("[world] Player: drawn, name tag 'Player', layer zenlero.client.StreakAura$Layer"), out);
        assertTrue(out.contains("[world] Diamond: not drawn"), out);
        assertTrue(out.contains("eye height 1.35"), out);
        // Long chat: the history keeps more than the game's 100 lines.
        Object chat = mc().getClass().getField("gui").get(mc());
        chat = chat.getClass().getField("hud").get(chat);
        chat = chat.getClass().getMethod("getChat").invoke(chat);
        for (int i = 0; i < 150; i++)
            chat.getClass().getMethod("addClientSystemMessage", Start.loaded("net.minecraft.network.chat.Component"))
                .invoke(chat, Start.loaded("net.minecraft.network.chat.Component").getMethod("literal", String.class).invoke(null, "line " + i));
        Field all = chat.getClass().getDeclaredField("allMessages");
        all.setAccessible(true);
        assertTrue(((List<?>) all.get(chat)).size() > 150);
        // Steady hurt tilt: hit from in front, the view still only rolls; switched off, it tilts toward the hit.
        assertEquals(0, hurtTilt(true), 1e-4);
        assertTrue(Math.abs(hurtTilt(false)) > 0.01);
    }

    /** The forward part of the view's tilt just after a hit from in front. */
    private float hurtTilt(boolean steady) throws Exception {
        Class<?> config = Start.loaded("zenlero.Config");
        Object mods = config.getField("mods").get(config.getField("INSTANCE").get(null));
        mods.getClass().getField("steadyHurtTilt").setBoolean(mods, steady);
        Object player = mc().getClass().getField("player").get(mc());
        Class<?> entity = Start.loaded("net.minecraft.world.entity.Entity");
        Object level = player.getClass().getMethod("level").invoke(player);
        Object from = Start.loaded("net.minecraft.world.entity.animal.equine.Horse").getConstructor(Start.loaded("net.minecraft.world.level.Level")).newInstance(level);
        from.getClass().getMethod("setPos", double.class, double.class, double.class).invoke(from, 0.5, -60.0, 5.0);
        Object source = Start.loaded("net.minecraft.world.damagesource.DamageSource").getConstructor(entity, entity).newInstance(from, from);
        player.getClass().getField("hurtTime").setInt(player, 0);
        player.getClass().getMethod("hurt", source.getClass(), float.class).invoke(player, source, 1f);
        Object renderer = mc().getClass().getField("gameRenderer").get(mc());
        org.joml.Matrix4fStack pose = new org.joml.Matrix4fStack(4);
        renderer.getClass().getMethod("bobHurt", org.joml.Matrix4fStack.class, float.class).invoke(renderer, pose, 0.5f);
        return pose.transformDirection(new org.joml.Vector3f(0, 1, 0)).z;
    }

    @Test
    void historyScreenListsTheLog() throws Exception {
        Files.createDirectories(dir.resolve("zenlero"));
        Files.writeString(dir.resolve("zenlero/history.jsonl"),
            "{\"type\":\"fight\",\"time\":0,\"opponent\":\"Bob\",\"seconds\":12.5,\"clicks\":30,\"bestCombo\":3,\"hits\":[{},{}],\"ex\":\"Y+T-\"}\n"
            + "not json\n{\"type\":\"drill\",\"time\":0,\"name\":\"Crit drill\",\"score\":2,\"hits\":5,\"clicks\":9}\n");
        String out = Start.run(dir, "key k", "click 318 172", "screen", "click 40 35", "screen");
        // Newest first; a line that isn't JSON is left out; a picked fight shows its report.
        assertTrue(out.contains("Crit drill · 2 stars · 5 hits / 9 clicks"), out);
        assertTrue(out.indexOf("Crit drill") < out.indexOf("Fight vs Bob · 12.5 s · 30 clicks · 2 hits · best combo 3"), out);
        assertTrue(out.contains("Exchanges 2: you landed first 1 (won 1) · they landed first 1 (won 1)"), out);
    }

    @Test
    void featherKeepsItsOwnModules() throws Exception {
        Files.createDirectories(dir.resolve("mods"));
        try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(dir.resolve("mods/feather.jar")))) {
            jar.putNextEntry(new ZipEntry("fabric.mod.json"));
            jar.write("{\"id\":\"feather\"}".getBytes());
        }
        Path profiles = Files.createDirectories(dir.resolve("feather/configuration/profiles"));
        Files.writeString(profiles.getParent().resolve("current.profile"), "p1\n");
        Files.writeString(profiles.resolve("p1.json"), "{\"keystrokes\":{\"enabled\":\"true\"},\"armorBar\":{\"enabled\":\"true\"}}");
        Start.run(dir, "tick");
        // The watcher thread read the profile; ZenleRo leaves those two to Feather.
        Class<?> feather = Start.loaded("zenlero.client.FeatherModules");
        long end = System.nanoTime() + 20_000_000_000L;
        while (!(feather.getField("keystrokes").getBoolean(null) && feather.getField("armorBar").getBoolean(null))) {
            assertTrue(System.nanoTime() < end, "the watcher never read the profile");
            Thread.sleep(20);
        }
        assertFalse(feather.getField("saturation").getBoolean(null));
    }

    @Test
    void boxesButtonInAnotherClientsEditor() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/zenlero.json"), "{\"featherHudEditor\": \"net.digitalingot.feather.EditorScreen\"}");
        Start.run(dir, "tick");
        Object gui = mc().getClass().getField("gui").get(mc());
        Class<?> screenClass = Start.loaded("net.minecraft.client.gui.screens.Screen");
        Object feather = Start.loaded("net.digitalingot.feather.EditorScreen").getConstructor().newInstance();
        gui.getClass().getMethod("setScreen", screenClass).invoke(gui, feather);
        // A right click on the button at the bottom left opens ZenleRo's editor over it.
        Class<?> info = Start.loaded("net.minecraft.client.input.MouseButtonInfo");
        Object click = Start.loaded("net.minecraft.client.input.MouseButtonEvent")
            .getConstructor(double.class, double.class, info).newInstance(10, 230, info.getConstructor(int.class, int.class).newInstance(1, 0));
        Object event = Start.loaded("net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents").getMethod("allowMouseClick", screenClass).invoke(null, feather);
        Object invoker = event.getClass().getMethod("invoker").invoke(event);
        Method allow = invoker.getClass().getInterfaces()[0].getMethod("allowMouseClick", screenClass, click.getClass());
        allow.setAccessible(true);
        assertFalse((Boolean) allow.invoke(invoker, feather, click));
        Object editor = gui.getClass().getMethod("screen").invoke(gui);
        assertEquals("zenlero.client.HudEditorScreen", editor.getClass().getName());
        // Done goes back to the other client's editor.
        editor.getClass().getMethod("onClose").invoke(editor);
        assertEquals(feather, gui.getClass().getMethod("screen").invoke(gui));
    }

    @Test
    void scriptedReview() throws Exception {
        System.setProperty("zenlero.modsTest", "true");
        System.setProperty("zenlero.layoutCheck", "true");
        String out;
        try {
            out = Start.run(dir, "tick 1500");
        } finally {
            System.clearProperty("zenlero.modsTest");
            System.clearProperty("zenlero.layoutCheck");
        }
        // Every screen laid out at every size, the problems counted.
        assertTrue(out.contains("[layout] Client mods at 480x270: 'Instant sneak camera: ON' text is wider than its button"), out);
        assertTrue(out.matches("(?s).*\\[layout\\] done: \\d+ problems.*") && !out.contains("couldn't lay it out"), out);
        // The K menu's and the setups' labels fit their buttons.
        assertTrue(!out.contains("[layout] K menu") && !out.contains("[layout] Setups"), out);
        // The shots are taken (the stand-in keeps what was drawn) and the tooltips logged.
        assertTrue(out.contains("mods test tooltip: Sharpness V (color gold)"), out);
        assertTrue(out.contains("mods test: screen HorseInventoryScreen"), out);
        assertTrue(Files.readString(dir.resolve("screenshots/mods-8-horse.png.txt")).contains("Speed "));
        // The review's own commands run, and its strong hunger empties the food bar.
        assertTrue(out.contains("The difficulty has been set to Easy") && !out.contains("Unknown or incomplete command"), out);
        assertTrue(out.contains("mods test: food 0 saturation 0.0 holding Golden Apple"), out);
    }
}
