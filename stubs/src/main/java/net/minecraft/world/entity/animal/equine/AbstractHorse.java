// Stand-in for the game's AbstractHorse: a mount with its own speed, jump strength and health,
// drawn at random when it is made as the game does, unless a summon sets them.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Mob {
    protected AbstractHorse(Level level) {
        super(level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(15 + random.nextInt(8) + random.nextInt(9));
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue((0.45 + random.nextDouble() * 0.3 + random.nextDouble() * 0.3
                + random.nextDouble() * 0.3) * 0.25);
        getAttribute(Attributes.JUMP_STRENGTH).setBaseValue(0.4 + random.nextDouble() * 0.2 + random.nextDouble() * 0.2
                + random.nextDouble() * 0.2);
        setHealth(getMaxHealth());
    }

    @Override public float getBbWidth() { return 1.3965f; }
    @Override public float getBbHeight() { return 1.6f; }
}
