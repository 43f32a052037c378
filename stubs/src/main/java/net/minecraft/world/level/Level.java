// Stand-in for the game's Level: the entities in it and a flat floor.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public abstract class Level {
    /** The top of the flat world's ground. */
    public static final int FLOOR = -60;

    protected final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public List<Entity> entities() { return entities; }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    /** The height an entity at (x, z) coming down from y stands on. */
    public double floorAt(double x, double z, double y) {
        return FLOOR;
    }

    public long getGameTime() { return gameTime; }

    public void tickTime() { gameTime++; }
}
