// Stand-in for the game's LevelRenderer: nothing is drawn, but each frame it renders the level.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private ClientLevel level;
    private int dirty;

    public void setLevel(ClientLevel level) {
        this.level = level;
        allChanged();
    }

    /** One frame of the level: the entities the dispatcher lets through are drawn. */
    public void render() {
        if (level == null) return;
        Minecraft mc = Minecraft.getInstance();
        Vec3 cam = mc.gameRenderer.mainCamera().position();
        Frustum frustum = new Frustum();
        for (Entity e : level.entitiesForRendering()) {
            mc.getEntityRenderDispatcher().shouldRender(e, frustum, cam.x, cam.y, cam.z);
        }
    }

    public void setSectionDirty(int x, int y, int z, boolean playerChanged) { dirty++; }
    public void allChanged() { dirty = 0; }
    public void needsUpdate() {}
    public int countRenderedSections() { return level == null ? 0 : level.getChunkSource().getLoadedChunksCount(); }
}
