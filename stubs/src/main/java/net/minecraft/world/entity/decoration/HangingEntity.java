// Stand-in for the game's HangingEntity (paintings, item frames), which only the recorder names.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class HangingEntity extends Entity {
    protected HangingEntity(Level level) {
        super(level);
    }
}
