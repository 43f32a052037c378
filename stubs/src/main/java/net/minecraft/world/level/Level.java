// Stand-in for the game's Level: the entities in it and a flat floor.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public abstract class Level {
    private final net.minecraft.world.TickRateManager tickRateManager = new net.minecraft.world.TickRateManager();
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

    /** The chunk at these chunk coordinates, null when the level holds none there. */
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int x, int z) { return null; }

    // Sections of 16 blocks from y -64 up to y 319.
    public int getMinSectionY() { return -4; }
    public int getMaxSectionY() { return 19; }
    public int getSectionsCount() { return getMaxSectionY() - getMinSectionY() + 1; }
    public int getSectionIndexFromSectionY(int sectionY) { return sectionY - getMinSectionY(); }

    public net.minecraft.world.level.block.state.BlockState getBlockState(net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.chunk.LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /** Sets a block in a chunk the level holds; true when it changed. */
    public boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        net.minecraft.world.level.chunk.LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk != null && chunk.setBlockState(pos, state, flags) != null;
    }

    /** Plays a sound on this client only; a server level has no one to hear it. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void playLocalSound(Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    /** Particles are drawn by the client only; none here. */
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, boolean force, boolean decreased, double x, double y, double z, double dx, double dy, double dz) {}
    public net.minecraft.world.TickRateManager tickRateManager() { return tickRateManager; }

    public void tickTime() { gameTime++; }
}
