package zenlero.mixin;

import zenlero.arena.IncomingTask;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Each packet the client receives runs as an IncomingTask on the game's thread. */
@Mixin(Connection.class)
public abstract class IncomingPacketMixin {
    @Inject(method = "genericsFtw", at = @At("HEAD"), cancellable = true)
    @SuppressWarnings("unchecked")
    private static void zenlero$incoming(Packet<?> packet, PacketListener listener, CallbackInfo ci) {
        // Only the client's play packets; the task hands the packet to its handler itself.
        if (!(listener instanceof ClientGamePacketListener)) return;
        ci.cancel();
        Minecraft.getInstance().execute(new IncomingTask((Packet<PacketListener>) packet, listener));
    }
}
