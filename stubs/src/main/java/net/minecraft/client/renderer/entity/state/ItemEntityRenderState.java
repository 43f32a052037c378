// Stand-in for the game's ItemEntityRenderState: the stack a dropped item shows.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class ItemEntityRenderState extends EntityRenderState {
    public ItemStack item = ItemStack.EMPTY;
}
