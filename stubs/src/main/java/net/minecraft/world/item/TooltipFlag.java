// Stand-in for the game's TooltipFlag: plain tooltips, or advanced ones (F3+H).
package net.minecraft.world.item;

public enum TooltipFlag {
    NORMAL, ADVANCED;

    public boolean isAdvanced() { return this == ADVANCED; }
}
