// Stand-in for the game's HungerMobEffect: a player tires each tick, more with each level.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

class HungerMobEffect extends MobEffect {
    HungerMobEffect(String name) {
        super(name);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public void applyEffectTick(LivingEntity entity, int amplifier) {
        if (entity instanceof Player player) player.causeFoodExhaustion(0.005f * (amplifier + 1));
    }
}
