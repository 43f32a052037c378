// Stand-in for the game's Marker entity, which only the recorder names.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Marker extends Entity {
    protected Marker(Level level) {
        super(level);
    }
}
