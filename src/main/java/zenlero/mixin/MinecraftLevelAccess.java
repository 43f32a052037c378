package zenlero.mixin;

import net.minecraft.class_310;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_310.class)
public interface MinecraftLevelAccess {
    /**
     * Call it by casting a class_310 instance to this interface.
     */
    @Invoker("method_18097")
    void zenlero$updateLevelInEngines(class_638 level);
}
