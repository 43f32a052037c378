package zenlero.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Minecraft.class)
public interface MinecraftLevelAccess {
    /**
     * Call it by casting a Minecraft instance to this interface.
     */
    @Invoker("updateLevelInEngines")
    void zenlero$updateLevelInEngines(ClientLevel level);
}
