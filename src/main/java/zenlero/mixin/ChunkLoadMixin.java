/*
 * After the client chunk cache builds or refills a chunk from server packet data, it passes that
 * chunk and its level to the session recorder, but only while a recording is running.
 */
package zenlero.mixin;

import zenlero.replay.SessionRecorder;

import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hands each chunk received from the server to the session recorder while it records. */
@Mixin(ClientChunkCache.class)
public abstract class ChunkLoadMixin {
    @Inject(method = "replaceWithPacketData", at = @At("RETURN"))
    private void zenlero$loaded(CallbackInfoReturnable<LevelChunk> done) {
        // A null result is skipped, and so is every chunk while no recording runs.
        LevelChunk chunk = done.getReturnValue();
        if (chunk != null && SessionRecorder.recording()) SessionRecorder.onChunkLoaded(chunk.getLevel(), chunk);
    }
}
