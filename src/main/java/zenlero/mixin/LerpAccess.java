package zenlero.mixin;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read access to a living entity's interpolation steps and target position. */
@Mixin(class_1309.class)
public interface LerpAccess {
    /**
     * Field names are given explicitly and must match the runtime field names.
     */
    @Accessor("field_6210") int zenlero$lerpSteps();
    @Accessor("field_6224") double zenlero$lerpX();
    @Accessor("field_6245") double zenlero$lerpY();
    @Accessor("field_6263") double zenlero$lerpZ();
}
