package zenlero.mixin;

import net.minecraft.class_339;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Write access to a widget's height. */
@Mixin(class_339.class)
public interface WidgetHeightAccess {
    /**
     * Assigns the field directly, with no other widget code involved.
     */
    @Accessor("field_22759") void zenlero$setHeight(int height);
}
