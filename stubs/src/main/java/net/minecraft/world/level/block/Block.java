// Stand-in for the game's Block: a kind of block by name.
package net.minecraft.world.level.block;

public class Block {
    private final String id;

    public Block(String id) {
        this.id = id;
    }

    @Override public String toString() { return id; }
}
