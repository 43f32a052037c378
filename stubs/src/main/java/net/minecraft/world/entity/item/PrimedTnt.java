// Stand-in for the game's PrimedTnt: lit TNT counting down its fuse.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(Level level) {
        super(level);
    }

    public int getFuse() { return fuse; }
    public void setFuse(int fuse) { this.fuse = fuse; }

    @Override public float getBbWidth() { return 0.98f; }
    @Override public float getBbHeight() { return 0.98f; }
}
