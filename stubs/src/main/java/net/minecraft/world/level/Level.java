// Stand-in for the game's Level: the entities in it, a flat floor and the difficulty.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public abstract class Level implements BlockGetter {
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

    /** The height an entity at (x, z) coming down from y stands on: the flat ground where the level
     *  holds no chunk, else the top of the first block under y, or nothing (the void). */
    public double floorAt(double x, double z, double y) {
        int bx = net.minecraft.util.Mth.floor(x), bz = net.minecraft.util.Mth.floor(z);
        if (getChunk(bx >> 4, bz >> 4) == null) return FLOOR;
        for (int by = net.minecraft.util.Mth.floor(y - 1e-7); by >= getMinSectionY() * 16; by--) {
            if (!getBlockState(new net.minecraft.core.BlockPos(bx, by, bz)).isAir()) return by + 1;
        }
        return Double.NEGATIVE_INFINITY;
    }

    private net.minecraft.world.Difficulty difficulty = net.minecraft.world.Difficulty.NORMAL;
    public net.minecraft.world.Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(net.minecraft.world.Difficulty difficulty) { this.difficulty = difficulty; }

    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }

    private final net.minecraft.world.scores.Scoreboard scoreboard = new net.minecraft.world.scores.Scoreboard();
    public net.minecraft.world.scores.Scoreboard getScoreboard() { return scoreboard; }

    /** Puts a new entity in the level. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }
    /** The stand-in's one level is the client's. */
    public boolean isClientSide() { return true; }

    public Player getPlayerByUUID(UUID id) {
        for (Entity e : entities) if (e instanceof Player p && p.getUUID().equals(id)) return p;
        return null;
    }

    /** The chunk at these chunk coordinates, null when the level holds none there. */
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int x, int z) { return null; }

    // Sections of 16 blocks from y -64 up to y 319.
    public int getMinSectionY() { return -4; }
    public int getMaxSectionY() { return 19; }
    public int getSectionsCount() { return getMaxSectionY() - getMinSectionY() + 1; }
    public int getSectionIndexFromSectionY(int sectionY) { return sectionY - getMinSectionY(); }

    @Override
    public net.minecraft.world.level.block.state.BlockState getBlockState(net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.chunk.LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /** Sets a block in a chunk the level holds; true when it changed. */
    public boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        net.minecraft.world.level.chunk.LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk != null && chunk.setBlockState(pos, state, flags) != null;
    }

    private final net.minecraft.world.level.lighting.LevelLightEngine lightEngine = new net.minecraft.world.level.lighting.LevelLightEngine();
    public net.minecraft.world.level.lighting.LevelLightEngine getLightEngine() { return lightEngine; }
    /** The light of a layer at a block, as the light engine was given it. */
    public int getBrightness(LightLayer layer, net.minecraft.core.BlockPos pos) { return lightEngine.getLightValue(layer, pos); }

    /** Plays a sound on this client only; a server level has no one to hear it. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    /** Particles are drawn by the client only; none here. */
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, boolean force, boolean decreased, double x, double y, double z, double dx, double dy, double dz) {}
    public net.minecraft.world.TickRateManager tickRateManager() { return tickRateManager; }
    private final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create();
    public net.minecraft.util.RandomSource getRandom() { return random; }
    /** The level's registries: the enchantments. */
    public net.minecraft.core.RegistryAccess registryAccess() {
        return REGISTRIES;
    }
    private static final net.minecraft.core.RegistryAccess REGISTRIES = new net.minecraft.core.RegistryAccess() {
        private final net.minecraft.core.HolderLookup.Provider enchantmentLookups = net.minecraft.core.HolderLookup.Provider.of(java.util.Map.of(
                net.minecraft.core.registries.Registries.ENCHANTMENT.location(),
                net.minecraft.world.item.enchantment.Enchantments.ALL::get));
        @Override
        public <T> net.minecraft.core.HolderLookup.RegistryLookup<T> lookupOrThrow(
                net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<? extends T>> registry) {
            return enchantmentLookups.lookupOrThrow(registry);
        }
    };
    /** A world event (a sound, particles) only the client shows; nothing here. */
    public void levelEvent(Entity source, int event, net.minecraft.core.BlockPos pos, int data) {}

    public void tickTime() { gameTime++; }
}
