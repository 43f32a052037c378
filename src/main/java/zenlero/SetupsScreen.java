/*
 * Offers fixed kit setups as a column of buttons; a click puts the chosen loadout in the config as
 * your kit, sets the ghost to use the same kit, saves, and re-equips the arena ghost at its start.
 */
package zenlero;

import java.util.LinkedHashMap;
import java.util.Map;

import zenlero.arena.Arena;
import zenlero.arena.Kit;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Ready-made kits for you and the ghost: one click sets both. */
public class SetupsScreen extends Screen {
    private final Screen parent;

    public SetupsScreen(Screen parent) {
        super(Component.literal("Setups"));
        this.parent = parent;
    }

    /** The setups by name. */
    static Map<String, Kit.Loadout> setups() {
        // A LinkedHashMap keeps the buttons in insertion order; each call builds new loadouts, so
        // a change to one never reaches the next screen.
        Map<String, Kit.Loadout> all = new LinkedHashMap<>();
        all.put("Netherite", Kit.netherite());
        all.put("Diamond", Kit.Loadout.of("diamond", 0, "diamond", 0));
        all.put("Iron", Kit.Loadout.of("iron", 0, "iron", 0));
        all.put("No armour", Kit.Loadout.of("none", 0, "diamond", 0));
        // Spears and Maces start from the diamond loadout and only swap the weapon.
        Kit.Loadout spear = Kit.Loadout.of("diamond", 0, "diamond", 0);
        spear.weapon = "spear";
        all.put("Spears", spear);
        Kit.Loadout mace = Kit.Loadout.of("diamond", 0, "diamond", 0);
        mace.weapon = "mace";
        all.put("Maces", mace);
        return all;
    }

    @Override
    protected void init() {
        int y = 28;
        for (Map.Entry<String, Kit.Loadout> setup : setups().entrySet()) {
            Kit.Loadout kit = setup.getValue();
            // A label too wide for its button keeps the name; the kit is in the tooltip.
            String label = setup.getKey() + ": " + kit.label();
            // Buttons are 240 wide; with 8 for padding, a label wider than 232 falls back to the
            // setup's name alone.
            if (font.width(label) + 8 > 240) label = setup.getKey();
            Button button = addRenderableWidget(Button.builder(Component.literal(label), b -> use(kit))
                    .bounds(width / 2 - 120, y, 240, 20).build());
            button.setTooltip(Tooltip.create(Component.literal(kit.label())));
            y += 22;
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).bounds(width / 2 - 100, y + 6, 200, 20).build());
    }

    /** Both fighters get the kit, from the next round on. */
    private void use(Kit.Loadout kit) {
        Config c = Config.INSTANCE;
        // A copy, so later edits to your kit leave the loadout this button holds unchanged.
        c.kitYou = kit.copy();
        c.ghostSameKit = true;
        Config.save();
        // Re-equips only the ghost, and only inside the arena; your own kit goes on when the next
        // round starts.
        Arena.respawnGhost();
        Commands.say(minecraft, "§bZenleRo§r: kit set for both: " + kit.label() + ".");
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractRenderState(g, mx, my, pt);
        g.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return Arena.active(); }
}
