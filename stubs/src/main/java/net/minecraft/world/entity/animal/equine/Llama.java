// Stand-in for the game's Llama: a mount whose strength, 1 to 5, sets how much it carries.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.level.Level;

public class Llama extends AbstractHorse {
    private final int strength;

    public Llama(Level level) {
        super(level);
        strength = 1 + random.nextInt(random.nextFloat() < 0.04f ? 5 : 3);
    }

    public int getStrength() { return strength; }
}
