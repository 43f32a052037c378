// Stand-in for the game's Display entity, which only the recorder names.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(Level level) {
        super(level);
    }
}
