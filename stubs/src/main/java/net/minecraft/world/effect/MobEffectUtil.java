// Stand-in for the game's MobEffectUtil: an effect's time left as text.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class MobEffectUtil {
    private MobEffectUtil() {}

    /** "m:ss" of the time left at the given tick rate, or "∞" for an endless effect. */
    public static Component formatDuration(MobEffectInstance effect, float scale, float tickRate) {
        if (effect.isInfiniteDuration()) return Component.literal("\u221e");
        int seconds = Mth.floor(effect.getDuration() * scale / tickRate);
        return Component.literal(String.format(java.util.Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60));
    }
}
