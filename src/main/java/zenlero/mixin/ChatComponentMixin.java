package zenlero.mixin;

import zenlero.client.ClientMods;
import zenlero.client.InfoHud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * With long chat on, chat keeps 5000 lines to scroll back through instead of 100. And chat never
 * grows up into the info boxes at the top left: it stops below the lowest of them.
 */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {
    @ModifyConstant(method = "addMessage", constant = @Constant(intValue = 100))
    private int zenlero$longChat(int lines) {
        return ClientMods.get().longChat ? 5000 : lines;
    }

    @Inject(method = "getHeight", at = @At("RETURN"), cancellable = true)
    private void zenlero$belowBoxes(CallbackInfoReturnable<Integer> cir) {
        int boxes = InfoHud.topLeftBottom();
        // Chat grows up from 40 px above the bottom of the screen.
        int room = Minecraft.getInstance().getWindow().getGuiScaledHeight() - 40 - boxes;
        if (boxes > 0 && cir.getReturnValue() > room) cir.setReturnValue(Math.max(0, room));
    }
}
