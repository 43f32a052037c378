// Stand-in for the game's Mob: a living entity that can be a baby and can have its AI turned off.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private boolean baby;

    protected Mob(Level level) {
        super(level);
    }

    public void setNoAi(boolean noAi) {}
    public void setBaby(boolean baby) { this.baby = baby; }
    @Override public boolean isBaby() { return baby; }
}
