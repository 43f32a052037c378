// Stand-in for the game's ClipContext: which block shapes a ray stops at.
package net.minecraft.world.level;

public class ClipContext {
    public enum Block { COLLIDER, OUTLINE }
}
