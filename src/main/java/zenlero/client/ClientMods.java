package zenlero.client;

import java.util.LinkedHashMap;
import java.util.Map;

import zenlero.Config;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * On/off switches for ZenleRo's own HUD and client features, stored in the config.
 */
public final class ClientMods {

    public boolean fps = true;
    public boolean ping = true;
    public boolean sprintStatus = true;
    public boolean effects = true;
    public boolean hideVanillaEffects = true;
    public boolean armorStatus = true;
    public boolean itemInfo = true;
    public boolean serverTps = false;
    public boolean keystrokes = false;
    public boolean killStreak = true;
    public boolean streakAura = true;
    public boolean hitCombo = true;
    /** Saturation and held-food preview on the hunger bar; skipped while Feather's own saturation module is on. */
    public boolean saturation = true;
    /** Per-piece tints on the armor bar; skipped while Feather's own armor bar module is on. */
    public boolean armorBar = true;
    public boolean scoreboardNumbers = false;
    public boolean tabPingNumbers = true;
    public boolean ownNametag = true;
    public boolean itemDespawn = true;
    public boolean tooltips = true;
    /** The progress gauge under the crosshair. */
    public boolean crosshairExtras = true;
    public boolean longChat = true;
    public boolean reconnect = true;
    public boolean steadyHurtTilt = true;
    public boolean instantSneak = true;
    public boolean horseStats = true;
    /** Stored positions of the draggable HUD elements, by id. */
    public Map<String, HudLayout.Pos> layout = new LinkedHashMap<>();

    /** The shared HUD-panel box colour. */
    public static final int BOX = 0x92070707;

    /**
     * Filled rounded rectangle of size {@code w} by {@code h}, laid out at twice the size and
     * drawn at half scale, with half-alpha pixels softening the corners.
     */
    public static void roundBox(GuiGraphicsExtractor g, int w, int h, int color) {
        // How far each of the top six rows is inset at double scale; row 0 loses 6 half-pixels on
        // each side.
        final int[] cut = {6, 3, 2, 1, 1, 1};
        int edge = color >>> 24;
        // Same colour at half the alpha; BOX's 0x92 becomes 0x49.
        int soft = (edge / 2) << 24 | (color & 0x00FFFFFF);
        int hw = w * 2;
        int hh = h * 2;
        int r = cut.length;
        g.pose().pushMatrix();
        // Halved so a box laid out at hw by hh covers w by h GUI units.
        g.pose().scale(0.5f, 0.5f);
        // The body between the corner rows; the cut rows above and below are drawn in the loop.
        g.fill(0, r, hw, hh - r, color);
        for (int row = 0; row < r; row++) {
            g.fill(cut[row], row, hw - cut[row], row + 1, color);
            g.fill(cut[row], hh - 1 - row, hw - cut[row], hh - row, color);
        }
        // Single soft pixels just outside each corner's cut. For example, (5, 0) sits left of
        // where row 0 starts and (0, 5) sits at the start of row 5.
        for (int[] px : new int[][]{{5, 0}, {hw - 6, 0}, {5, hh - 1}, {hw - 6, hh - 1},
                {0, 5}, {hw - 1, 5}, {0, hh - 6}, {hw - 1, hh - 6}}) {
            g.fill(px[0], px[1], px[0] + 1, px[1] + 1, soft);
        }
        g.pose().popMatrix();
    }

    public static ClientMods get() {
        // Read through Config.INSTANCE each time, so a replaced mods object takes effect at once.
        return Config.INSTANCE.mods;
    }
}
