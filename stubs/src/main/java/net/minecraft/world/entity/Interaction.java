// Stand-in for the game's Interaction entity, which only the recorder names.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Interaction extends Entity {
    protected Interaction(Level level) {
        super(level);
    }
}
