/*
 * Edits the two arena loadouts kept in Config.INSTANCE, the player's and the ghost's, as two
 * columns built by column(). While ghostSameKit is on, the ghost column shows the player's loadout
 * with its controls disabled. Every change calls changed(), which saves the config and respawns
 * the ghost. Callbacks whose value decides which rows are active, or which values are offered,
 * also rebuild the widgets, and init() then runs again from the current config. Tooltips are
 * remembered in tips and set again on each tick.
 */
package zenlero;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenlero.arena.Arena;
import zenlero.arena.Kit;
import zenlero.client.ClickHint;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Your arena kit and the ghost's, side by side. */
public final class KitScreen extends Screen {

    /**
     * Value lists for the cycle buttons: Protection 0 to 4, Sharpness 0 to 5, and Lunge and Wind
     * Burst 0 to 3. A value of 0 is shown as None or Off.
     */
    static final List<Integer> PROT = List.of(0, 1, 2, 3, 4);
    static final List<Integer> SHARP = List.of(0, 1, 2, 3, 4, 5);
    static final List<Integer> THREE = List.of(0, 1, 2, 3);

    private final Screen parent;
    /**
     * Set in init() and read back in extractRenderState to place the "You" and "Ghost" headings.
     */
    private int top, gap, colW;
    // Each widget's tooltip, set again every tick.
    private final Map<AbstractWidget, Tooltip> tips = new HashMap<>();

    public KitScreen(Screen parent) { super(Component.literal("Arena kit")); this.parent = parent; }

    @Override
    protected void init() {
        // Each rebuild lays out new widgets. Without clearing, tick() would keep setting tooltips
        // on widgets that are gone, and the map would keep growing.
        tips.clear();
        var c = Config.INSTANCE;
        if (c.kitYou == null) c.kitYou = new Kit.Loadout();
        // The ghost's kit starts as a copy of yours, not as a fresh default.
        if (c.kitGhost == null) c.kitGhost = c.kitYou.copy();

        // Column width is held between 100 and 150. For example, width 320 gives (320 - 30) / 2 =
        // 145.
        colW = Math.max(100, Math.min(150, (width - 30) / 2));
        top = 32;
        // The free height is split into 14 steps, held between 14 and 24. For example, height 240
        // gives 180 / 14 = 12, which is raised to 14.
        gap = Math.max(14, Math.min(24, (height - top - 28) / 14));
        int h = Math.min(20, gap - 2);
        // The two columns sit on either side of the centre with a 10-pixel gap between them.
        int lx = width / 2 - colW - 5, rx = width / 2 + 5;

        // Both columns start one step down, because the ghost's first row is the same-kit toggle
        // at top.
        column(c.kitYou, lx, top + gap, colW, h, true);
        // In same-kit mode the right column is bound to your loadout but disabled, so it only
        // mirrors it.
        column(c.ghostSameKit ? c.kitYou : c.kitGhost, rx, top + gap, colW, h, !c.ghostSameKit);
        add(CycleButton.booleanBuilder(Component.literal("Same as yours"), Component.literal("Its own"),
                c.ghostSameKit)
            .create(rx, top, colW, h, Component.literal("Ghost's kit"), (b, v) -> {
                // Switching to its own kit starts from a copy of yours.
                if (!v && c.ghostSameKit) c.kitGhost = c.kitYou.copy();
                c.ghostSameKit = v;
                changed(); rebuildWidgets();
            }),
            "The ghost wears your kit, or one of its own (to fight someone better or worse geared)."
                + " The FFA bots wear the ghost's.");

        // The columns fill steps 1 to 11 below top, so this row sits at step 12.
        int y = top + gap * 12 + 2;
        add(CycleButton.onOffBuilder(c.unbreakable)
                .create(lx, y, colW, h, Component.literal("Unbreakable"), (b, v) -> {
                    c.unbreakable = v;
                    changed();
                    // Rebuilding lets Repair XP switch between enabled and greyed out.
                    rebuildWidgets(); // Repair XP is only active while gear wears
                }),
            "On: nothing ever wears. Off: armor, swords, axes and shields wear as in vanilla"
                + " and break at 0, and every piece has Mending, so XP repairs it.");
        // Any stored value other than "kills" is shown as XP bottles.
        add(CycleButton.builder(v -> Component.literal(v.equals("kills") ? "From kills" : "XP bottles"),
                "kills".equals(c.repairXp) ? "kills" : "bottles")
                .withValues(List.of("bottles", "kills"))
                .create(rx, y, colW, h, Component.literal("Repair XP"), (b, v) -> { c.repairXp = v; changed(); }),
            "With Unbreakable off, where Mending's XP comes from. XP bottles: 64 in your last hotbar"
                + " slot to throw, and a kill gives back the bottles you threw since your last one. From"
                + " kills: a kill drops orbs worth exactly what your gear needs to be whole. With either,"
                + " you keep your worn gear after a win and start fresh when you die.").active = !c.unbreakable;

        // Done passes no tooltip, so tips never tracks it.
        add(Button.builder(Component.literal("Done"), b -> onClose())
            .bounds(width / 2 - 50, y + gap + 2, 100, h).build(), null);
    }

    /** One loadout's rows. */
    private void column(Kit.Loadout l, int x, int y, int w, int h, boolean active) {
        // Cycles every piece to the next set; a mixed kit starts from the first.
        String set = l.set();
        // Each click moves every piece to the next set in Kit.ARMORS, wrapping from the last back
        // to the first. A mixed kit (set() returns null) jumps to index 0.
        add(Button.builder(Component.literal("Set: " + (set == null ? "Mixed" : Kit.materialName(set))),
                b -> { l.setAll(Kit.ARMORS.get(set == null ? 0 : (Kit.ARMORS.indexOf(set) + 1) % Kit.ARMORS.size())); changed(); rebuildWidgets(); })
            .bounds(x, y, w, h).build(),
            "Every piece from one set; click for the next. Mixed: the pieces below aren't all the same.")
            .active = active;
        for (int i = 0; i < 4; i++) {
            // Gives the lambda its own copy of the loop index, since i itself changes.
            int piece = i;
            add(CycleButton.builder(m -> Component.literal(Kit.materialName(m)), l.piece(i))
                .withValues(Kit.ARMORS)
                .create(x, y + gap * (i + 1), w, h, Component.literal(SettingsScreen.cap(Kit.PIECES.get(i))),
                    (b, v) -> { l.setPiece(piece, v); changed(); rebuildWidgets(); }), null)
                .active = active;
        }
        add(CycleButton.builder(v -> Component.literal(v == 0 ? "None" : Kit.roman(v)), l.protection)
            .withValues(PROT)
            .create(x, y + gap * 5, w, h, Component.literal("Protection"), (b, v) -> { l.protection = v; changed(); }),
            "Protection on every piece: 4% less damage a level a piece, so IV on all four takes 64% off"
                + " (on top of the armor).").active = active;
        // Read once per layout. The weapon callback rebuilds, so these are recomputed and the
        // material list, labels and active rows follow the new weapon.
        boolean mace = l.isMace(), spear = l.isSpear();
        add(CycleButton.builder(v -> Component.literal(SettingsScreen.cap(v)), l.weapon).withValues(Kit.WEAPONS)
            .create(x, y + gap * 6, w, h, Component.literal("Weapon"), (b, v) -> { l.weapon = v; changed(); rebuildWidgets(); }),
            "Sword: 3-block reach, crits, sweeps. Spear: jabs from 2 to 4.5 blocks, no crits, right-click"
                + " to charge. Mace: smash on the way down, wind charges to get up.").active = active;
        // The materials come from Kit.SPEARS with a spear and Kit.SWORDS otherwise, and the row is
        // disabled with a mace.
        add(CycleButton.builder(v -> Component.literal(Kit.materialName(v)), l.sword)
            .withValues(spear ? Kit.SPEARS : Kit.SWORDS)
            .create(x, y + gap * 7, w, h, Component.literal(mace ? "Material" : spear ? "Spear" : "Sword"), (b, v) -> { l.sword = v; changed(); }),
            "The sword's or spear's material (and the axe's, with ghost style shield + axe or in the"
                + " mace drill).").active = active && !mace;
        add(CycleButton.builder(v -> Component.literal(v == 0 ? "None" : Kit.roman(v)), l.sharpness)
            .withValues(SHARP)
            .create(x, y + gap * 8, w, h, Component.literal("Sharpness"), (b, v) -> { l.sharpness = v; changed(); }),
            "Sharpness on the sword or spear: +1 damage at I, +0.5 a level after (V: +3), scaled by"
                + " charge like the rest of the hit.").active = active && !mace;
        // The same row is the mace's enchant with a mace, otherwise Lunge, which needs a spear.
        if (mace) {
            // Any mace enchant other than density or breach is shown as Plain.
            add(CycleButton.builder(v -> Component.literal(switch (v) {
                    case "density" -> "Density V";
                    case "breach" -> "Breach IV";
                    default -> "Plain"; }), l.maceEnchant)
                .withValues(Kit.MACES)
                .create(x, y + gap * 9, w, h, Component.literal("Mace"), (b, v) -> { l.maceEnchant = v; changed(); }),
                "Density V: a smash does more a block fallen. Breach IV: it goes through most of the armor.")
                .active = active;
        } else {
            // Lunge stays visible without a spear but is greyed out.
            add(CycleButton.builder(v -> Component.literal(v == 0 ? "None" : Kit.roman(v)), l.lunge)
                .withValues(THREE)
                .create(x, y + gap * 9, w, h, Component.literal("Lunge"), (b, v) -> { l.lunge = v; changed(); }),
                "Lunge on the spear: every jab, hit or miss, pushes you forward, more a level.")
                .active = active && spear;
        }
        // Only active with a mace.
        add(CycleButton.builder(v -> Component.literal(v == 0 ? "Off" : Kit.roman(v)), l.windBurst)
            .withValues(THREE)
            .create(x, y + gap * 10, w, h, Component.literal("Wind Burst"), (b, v) -> { l.windBurst = v; changed(); }),
            "Wind Burst on the mace: a smash throws you back up, higher a level, to chain the next one.")
            .active = active && mace;
    }

    @Override
    public void tick() { tips.forEach(AbstractWidget::setTooltip); }

    /** Adds the widget, with its own tooltip if one is given, remembered so tick() can set it again. */
    private <T extends AbstractWidget> T add(T w, String tip) {
        // A null tip adds the widget with no tooltip and leaves it out of tips.
        if (tip != null) {
            var t = Tooltip.create(Component.literal(tip));
            w.setTooltip(t);
            tips.put(w, t);
        }
        return addRenderableWidget(w);
    }

    private void changed() {
        // The config is saved first, so the ghost respawns into the loadout just stored.
        Config.save();
        Arena.respawnGhost();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractRenderState(g, mx, my, pt);
        g.centeredText(font, title, width / 2, 6, 0xFFFFFFFF);
        ClickHint.draw(g, font, width / 2, 18);
        // "You" sits just above the left column's first row, and "Ghost" just above the same-kit
        // toggle one step higher.
        g.text(font, "You", width / 2 - colW - 5, top + gap - 11, 0xFF55FFFF);
        g.text(font, "Ghost", width / 2 + 5, top - 11, 0xFF55FFFF);
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    /**
     * The game pauses behind this screen only while an arena is active.
     */
    @Override public boolean isPauseScreen() { return Arena.active(); }
}
