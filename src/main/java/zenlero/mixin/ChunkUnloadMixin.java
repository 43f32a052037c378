/*
 * At the start of a client level's chunk unload, before vanilla drops the chunk, it passes the
 * level and the chunk to the recorder.
 */
package zenlero.mixin;

import zenlero.replay.Recorder;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets the {@link Recorder} see a chunk before the level unloads it. */
@Mixin(ClientLevel.class)
public abstract class ChunkUnloadMixin {
    @Inject(method = "unload", at = @At("HEAD"))
    private void zenlero$beforeUnload(LevelChunk chunk, CallbackInfo ci) {
        // Unlike the load hook, this makes no recording check: the call happens on every unload.
        Recorder.onChunkUnload((ClientLevel) (Object) this, chunk);
    }
}
