/*
 * Shows a settings screen in which each client mod is an on/off cycle button, with the buttons in
 * two columns sized to the window and an Edit HUD and a Done button under them. entries() builds a
 * fresh list of label, getter, setter and tooltip for each flag on the shared ClientMods instance.
 * init() turns each entry into a button whose callback writes the flag through the setter and then
 * saves the config. Closing goes back to the screen that opened this one.
 */
package zenlero.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import zenlero.Config;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The "Client mods" screen: each client mod as its own on/off button on a
 * two-column grid. Every toggle applies at once and saves.
 */
public final class ModsScreen extends Screen {
    /**
     * The screen shown again by onClose.
     */
    private final Screen parent;

    public ModsScreen(Screen parent) {
        super(Component.literal("Client mods"));
        this.parent = parent;
    }

    /**
     * Pairs a label and tooltip with lambdas that read and write one ClientMods field, so init can
     * build every button the same way without knowing which field it drives.
     */
    private record Entry(String name, Supplier<Boolean> get, Consumer<Boolean> set, String tip) {}

    /**
     * Rebuilt on each init call, so buttons always start from the fields' current values; the
     * lambdas capture the instance fetched here. The order of the adds is the display order: the
     * first half fills the left column top to bottom, the rest the right.
     */
    private static List<Entry> entries() {
        ClientMods m = ClientMods.get();
        List<Entry> e = new ArrayList<>();
        e.add(new Entry("FPS", () -> m.fps, v -> m.fps = v, "Frames a second, top left."));
        e.add(new Entry("Ping", () -> m.ping, v -> m.ping = v,
                "Your ping, as the server reports it, top right. Not in singleplayer."));
        e.add(new Entry("Server TPS", () -> m.serverTps, v -> m.serverTps = v,
                "The server's ticks per second, top right under the ping: 20.0 is a server keeping up, "
                        + "lower means it's lagging (green 19+, yellow 15+, orange 10+, red below). "
                        + "Worked out from how fast the game time in the server's own time packets moves "
                        + "(one a second at 20 TPS), so ? for the first few seconds. ZenleRo sends nothing for it."));
        e.add(new Entry("Keystrokes", () -> m.keystrokes, v -> m.keystrokes = v,
                "W A S D, left and right mouse buttons with clicks per second, sprint and jump, lit while "
                        + "you hold them, right of the hotbar. Only your own keys, only read. Under Feather it "
                        + "steps aside while Feather's own keystrokes are on. Replays show the keys you pressed "
                        + "either way."));
        e.add(new Entry("Sprint status", () -> m.sprintStatus, v -> m.sprintStatus = v,
                "Sprinting (Toggled / Key Held / Vanilla), Sneaking, Flying, top left under the FPS. "
                        + "Toggle sprint itself is the game's: Controls, Sprint: Toggle."));
        e.add(new Entry("Potion effects", () -> m.effects, v -> m.effects = v,
                "Your effects with level and time left, left middle; the icon blinks in the last 10 seconds."));
        e.add(new Entry("Hide effect icons", () -> m.hideVanillaEffects, v -> m.hideVanillaEffects = v,
                "With the list on, no effect icons at the top right."));
        e.add(new Entry("Armor status", () -> m.armorStatus, v -> m.armorStatus = v,
                "Durability left on your armor and held tool, bottom right."));
        e.add(new Entry("Item info", () -> m.itemInfo, v -> m.itemInfo = v,
                "When you switch items: its enchantments, count and a box's contents over its name."));
        e.add(new Entry("Saturation", () -> m.saturation, v -> m.saturation = v,
                "Saturation as a gold glow on the hunger bar; holding food shows what it would add, blinking."));
        e.add(new Entry("Armor bar colors", () -> m.armorBar, v -> m.armorBar = v,
                "The armor bar tinted by material, a line under it in each kind of Protection's color, "
                        + "a dark dot for Thorns, a white one for Mending."));
        e.add(new Entry("Scoreboard numbers", () -> m.scoreboardNumbers, v -> m.scoreboardNumbers = v,
                "The red numbers on the scoreboard. Off, as in your Feather setup."));
        e.add(new Entry("Tab ping numbers", () -> m.tabPingNumbers, v -> m.tabPingNumbers = v,
                "Each player's ping in the tab list as a number, green to red, instead of bars."));
        e.add(new Entry("Own name tag", () -> m.ownNametag, v -> m.ownNametag = v,
                "Your own name tag over your head in third person."));
        e.add(new Entry("Item despawn blink", () -> m.itemDespawn, v -> m.itemDespawn = v,
                "Dropped items blink in their last 20 seconds, faster near the end "
                        + "(counted from when you saw them land)."));
        e.add(new Entry("Tooltips", () -> m.tooltips, v -> m.tooltips = v,
                "A durability line, enchantments green (gold at max level), and with Shift what a food gives."));
        e.add(new Entry("Crosshair extras", () -> m.crosshairExtras, v -> m.crosshairExtras = v,
                "The attack indicator under the crosshair also fills while you eat or drink, for an item's "
                        + "cooldown and while mining. Needs Attack Indicator: Crosshair."));
        e.add(new Entry("Long chat", () -> m.longChat, v -> m.longChat = v,
                "Chat keeps 5000 lines to scroll back through instead of 100."));
        e.add(new Entry("Reconnect button", () -> m.reconnect, v -> m.reconnect = v,
                "A Reconnect button when a server disconnects you."));
        e.add(new Entry("Steady hurt tilt", () -> m.steadyHurtTilt, v -> m.steadyHurtTilt = v,
                "The camera tilts the same way whenever you're hurt, not away from the hit."));
        e.add(new Entry("Instant sneak camera", () -> m.instantSneak, v -> m.instantSneak = v,
                "When you crouch the view drops to the crouched height at once instead of easing down over "
                        + "a few ticks (and back up the same way). Only the camera: your hitbox and aim are the game's."));
        e.add(new Entry("Kill streak", () -> m.killStreak, v -> m.killStreak = v,
                "Each kill pops your streak up big above the crosshair, gold to red as it grows, "
                        + "KILL STREAK under it. Your death starts it again."));
        e.add(new Entry("Hit combo", () -> m.hitCombo, v -> m.hitCombo = v,
                "From your first hit, a 1x COMBO box under the attack indicator, green, cyan from 2, "
                        + "yellow from 4, red from 7, punching up with each hit; it fades when they hit you "
                        + "or you stop landing, and the next hit starts again at 1."));
        e.add(new Entry("Streak aura", () -> m.streakAura, v -> m.streakAura = v,
                "A charged creeper's swirl on players on a streak, on your screen only: blue from 3 kills "
                        + "in a row (you, players on servers from the death messages, FFA bots), red while "
                        + "your hit combo is at 5 or more."));
        e.add(new Entry("Horse stats", () -> m.horseStats, v -> m.horseStats = v,
                "Speed, jump height and health beside a horse's inventory, red to green."));
        return e;
    }

    @Override
    protected void init() {
        List<Entry> entries = entries();
        int gap = 10;
        // Half the width, less a 20-pixel margin and the gap, clamped to 100..150; for example a
        // width of 400 gives (400 - 30) / 2 = 185, capped to 150.
        int colW = Math.max(100, Math.min(150, (width - 20 - gap) / 2));
        // Ceiling of half the count: the 25 entries give 13 rows, 13 on the left and 12 on the
        // right. The list is never empty, so rows is never zero in the division below.
        int rows = (entries.size() + 1) / 2; // column-major: left gets the extra row
        // Splits the height left after 28 pixels above and 30 below over the rows, clamped to
        // 14..24; a height of 300 gives 242 / 13 = 18.
        int rowH = Math.max(14, Math.min(24, (height - 28 - 30) / rows));
        // With rowH 18 the buttons are 16 high; at rowH 24 the height is capped at 20, the usual
        // button height.
        int btnH = Math.min(20, rowH - 2); // a little breathing room between rows
        // The left column ends half a gap before the centre and the right column starts half a gap
        // after it, so the 10-pixel gap straddles the centre.
        int left = width / 2 - colW - gap / 2;
        int right = width / 2 + gap / 2;
        // Starts below the title drawn at y 6 and the click hint at y 17.
        int y0 = 28;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            // Indexes below rows go left at row i; the others go right at row i - rows, so entry
            // 13 lands at the top of the right column.
            int x = i < rows ? left : right;
            int ry = y0 + (i < rows ? i : i - rows) * rowH;
            // Seeds the button with the getter's value so it shows the flag's current state.
            CycleButton<Boolean> b = CycleButton.onOffBuilder(entry.get.get())
                    .create(x, ry, colW, btnH, Component.literal(entry.name), (btn, v) -> {
                        // Writes the field before saving, so the save sees the new value and every
                        // toggle persists at once.
                        entry.set.accept(v);
                        Config.save();
                    });
            b.setTooltip(Tooltip.create(Component.literal(entry.tip)));
            addRenderableWidget(b);
        }
        // Places the bottom buttons 6 pixels under the taller left column; with rowH 18 that is 28
        // + 13 * 18 + 6 = 268.
        int bottom = y0 + rows * rowH + 6;
        // Only usable while in a world.
        Button edit = Button.builder(Component.literal("Edit HUD..."),
                b -> minecraft.gui.setScreen(new HudEditorScreen(this)))
                .bounds(width / 2 - 100, bottom, 98, 20).build();
        // Only the tooltip text is set here; the button's action is the lambda above.
        edit.setTooltip(Tooltip.create(Component.literal("Move and resize the HUD boxes: drag to move, "
                + "drag an edge or corner (or scroll) to resize, right-click to hide or show. "
                + "Right Shift opens it in game; under Feather or Lunar, their HUD editor has an "
                + "ZenleRo boxes... button for it.")));
        // Checked once in init, so the state holds for as long as this layout is up and is worked
        // out again on each init call.
        edit.active = minecraft.player != null;
        addRenderableWidget(edit);
        // Matches the Edit button: both are 98 wide with 4 pixels between them around the centre.
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 + 2, bottom, 98, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The base screen draws first, so the title and the click hint are drawn over its output.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, title, width / 2, 6, 0xFFFFFFFF);
        ClickHint.draw(g, font, width / 2, 17);
    }

    @Override
    public void onClose() {
        // Goes back to the parent rather than straight to the game; the Done button and Escape
        // both end up here.
        minecraft.gui.setScreen(parent);
    }
}
