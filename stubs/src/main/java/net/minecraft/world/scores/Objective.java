// Stand-in for the game's Objective: a named score kept for players, with its display title.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

public class Objective {
    private final String name;
    private final Component displayName;

    public Objective(String name, Component displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public Component getDisplayName() { return displayName; }

    /** How the scores are written; the objective sets none of its own, so the caller's. */
    public NumberFormat numberFormatOrDefault(NumberFormat fallback) {
        return fallback;
    }
}
