package zenlero.mixin;

import zenlero.Streaks;
import zenlero.ZenleRoClient;
import zenlero.client.StreakAura;
import zenlero.replay.SessionRecorder;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Every chat line you see: kill messages for the streaks and the aura, and the chat of a session replay. */
@Mixin(ChatComponent.class)
public abstract class ChatLinesMixin {
    @Inject(method = "addMessage(Lnet/minecraft/network/chat/Component;)V", at = @At("HEAD"))
    private void zenlero$line(Component message, CallbackInfo ci) {
        ZenleRoClient.safe("streaks chat", () -> Streaks.chat(message));
        ZenleRoClient.safe("aura chat", () -> StreakAura.chat(message));
        ZenleRoClient.safe("session chat", () -> SessionRecorder.onChat(message));
    }
}
