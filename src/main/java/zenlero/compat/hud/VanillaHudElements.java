package zenlero.compat.hud;

/** The vanilla HUD elements that can be hooked. */
public enum VanillaHudElements {
    /**
     * STATUS_EFFECTS is hooked for replacement, and the others only for after-elements.
     */
    FOOD_BAR, ARMOR_BAR, CROSSHAIR, STATUS_EFFECTS
}
