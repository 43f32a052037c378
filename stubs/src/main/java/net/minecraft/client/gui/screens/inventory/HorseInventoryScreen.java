// Stand-in for the game's HorseInventoryScreen: the saddle and chest of the horse you ride.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.entity.animal.equine.AbstractHorse;

public class HorseInventoryScreen extends AbstractMountInventoryScreen<Object> {
    public HorseInventoryScreen(AbstractHorse horse) {
        super(horse.getName(), horse);
    }
}
