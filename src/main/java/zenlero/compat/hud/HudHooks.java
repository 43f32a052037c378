package zenlero.compat.hud;

import java.util.function.BiConsumer;

import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Tracks which vanilla element is currently being drawn through its original
 * body, and holds the way back to that body.
 */
public final class HudHooks {
    private HudHooks() {}

    /**
     * Non-null only while vanilla() is running the original body for that anchor.
     */
    private static VanillaHudElements passing;

    /** The vanilla status effects body, set by the HUD mixin. */
    public static BiConsumer<class_332, class_9779> effects;

    static boolean inVanilla(VanillaHudElements anchor) { return passing == anchor; }

    /** Draws the vanilla element, marking it as passing so its replacement is skipped. */
    static void vanilla(VanillaHudElements anchor, class_332 ctx, class_9779 tc) {
        // For other anchors, or before a body has been captured, nothing is drawn.
        if (anchor == VanillaHudElements.STATUS_EFFECTS && effects != null) {
            passing = anchor;
            // Cleared in finally so a thrown render cannot leave the replacement bypassed.
            try { effects.accept(ctx, tc); } finally { passing = null; }
        }
    }
}
