package zenlero.mixin;

import zenlero.client.ClientMods;

import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** With long chat on, chat keeps 5000 lines to scroll back through instead of 100. */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {
    @ModifyConstant(method = "addMessage", constant = @Constant(intValue = 100))
    private int zenlero$longChat(int lines) {
        return ClientMods.get().longChat ? 5000 : lines;
    }
}
