// Stand-in for the game's BlocksAttacks component: what a blocking item does.
package net.minecraft.world.item.component;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale, Optional<Holder<SoundEvent>> disableSound) {
    /** The raise time before the item blocks. */
    public int blockDelayTicks() {
        return Math.round(blockDelaySeconds * 20);
    }

    /** A disabling hit: the item cools down for the seconds (scaled), is lowered, and its disable sound plays. */
    public void disable(ServerLevel level, LivingEntity entity, float seconds, ItemStack stack) {
        int ticks = Math.round(seconds * disableCooldownScale * 20);
        if (ticks <= 0) return;
        if (entity instanceof Player player) player.getCooldowns().addCooldown(stack, ticks);
        entity.stopUsingItem();
        disableSound.ifPresent(sound -> level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), sound,
                SoundSource.PLAYERS, 0.8f, 0.8f + level.getRandom().nextFloat() * 0.4f));
    }
}
