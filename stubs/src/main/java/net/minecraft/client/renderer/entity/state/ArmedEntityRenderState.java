// Stand-in for the game's armed entity render state.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Arm poses are bare Objects, not the game's ArmPose enum.
 */
public class ArmedEntityRenderState extends LivingEntityRenderState {
    public Object rightArmPose, leftArmPose;
    public ItemStack rightHandItemStack = ItemStack.EMPTY, leftHandItemStack = ItemStack.EMPTY;
    public float swingAnimation;
    public LivingEntity.SwingDescription currentSwing;
}
