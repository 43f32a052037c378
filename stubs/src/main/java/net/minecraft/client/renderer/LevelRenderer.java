// Stand-in for the game's LevelRenderer: nothing is drawn, but each frame it renders the level.
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;

public class LevelRenderer {
    private ClientLevel level;
    private int dirty;

    public void setLevel(ClientLevel level) {
        this.level = level;
        allChanged();
    }

    /** One frame of the level. */
    public void render() {}

    public void setSectionDirty(int x, int y, int z, boolean playerChanged) { dirty++; }
    public void allChanged() { dirty = 0; }
    public void needsUpdate() {}
    public int countRenderedSections() { return level == null ? 0 : level.getChunkSource().getLoadedChunksCount(); }
}
