package zenlero.mixin;

import zenlero.replay.Recorder;
import zenlero.replay.SessionRecorder;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands each block change received from the server to the recorders while they log them. */
@Mixin(ClientLevel.class)
public abstract class BlockUpdateMixin {
    /**
     * Runs at HEAD, so the block being replaced is still in the level.
     */
    @Inject(method = "setServerVerifiedBlockState", at = @At("HEAD"))
    private void zenlero$changed(BlockPos pos, BlockState state, int flags, CallbackInfo ci) {
        ClientLevel level = (ClientLevel) (Object) this;
        // Nothing is read or handed over unless a recorder logs this level's changes.
        if (Recorder.loggingBlocks()) Recorder.onBlockChanged(level, pos, level.getBlockState(pos), state);
        if (SessionRecorder.logging(level)) SessionRecorder.onBlockChanged(level, pos, state);
    }
}
