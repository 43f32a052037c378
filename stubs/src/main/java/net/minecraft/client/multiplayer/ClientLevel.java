// Stand-in for the game's ClientLevel: the level the client shows, with its players.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public static final Component DEFAULT_QUIT_MESSAGE = Component.translatable("multiplayer.status.quitting");

    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    public ClientChunkCache getChunkSource() { return chunkSource; }

    private final net.minecraft.client.ClientClockManager clockManager = new net.minecraft.client.ClientClockManager();
    /** The level's clocks, which the sky and the time of day are drawn from. */
    public net.minecraft.client.ClientClockManager clockManager() { return clockManager; }

    @Override
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int x, int z) { return chunkSource.getChunk(x, z, false); }

    /** A block the server says changed; the stand-in's client predicts none, so it is set at once. */
    public void setServerVerifiedBlockState(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        setBlock(pos, state, flags);
    }

    /** A chunk leaves the level; the stand-in keeps nothing else of it. */
    public void unload(net.minecraft.world.level.chunk.LevelChunk chunk) {}

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity e = getEntity(id);
        if (e != null) {
            e.remove(reason);
            entities.remove(e);
        }
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound.location(), source, volume, pitch,
                RandomSource.create(), false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false));
    }

    public void playLocalSound(Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playLocalSound(entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch, false);
    }

    public Iterable<Entity> entitiesForRendering() { return new ArrayList<>(entities); }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    /** Ticks every entity but the local player, whom the client ticks itself. */
    public void tickEntities(Entity skip) {
        tickTime();
        for (Entity e : new ArrayList<>(entities)) {
            if (e != skip && !e.isRemoved()) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }
}
