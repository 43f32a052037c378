/*
 * Reads and writes the player game mode's carried item index through one field, with a getter and
 * a setter.
 */
package zenlero.mixin;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MultiPlayerGameMode.class)
public interface GameModeAccess {
    @Accessor("carriedIndex")
    int zenlero$carriedIndex();

    @Accessor("carriedIndex")
    void zenlero$setCarriedIndex(int carriedIndex);
}
