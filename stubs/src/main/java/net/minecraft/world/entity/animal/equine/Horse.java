// Stand-in for the game's Horse.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(Level level) {
        super(level);
    }
}
