// Stand-in for the game's InventoryScreen: the player's hotbar in a row of slots; the item under
// the mouse shows its tooltip.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class InventoryScreen extends AbstractContainerScreen<Object> {
    public InventoryScreen() {
        super(Component.translatable("container.crafting"));
    }

    /** Draws the entity in the box, turned toward the mouse; the stand-in writes its name there. */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int size,
                                                            float yOffset, float mouseX, float mouseY,
                                                            net.minecraft.world.entity.LivingEntity entity) {
        g.text(net.minecraft.client.Minecraft.getInstance().font, "[figure " + entity.getName().getString() + "]", x0, y0, -1);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        ItemStack hovered = ItemStack.EMPTY;
        for (int i = 0; i < 9; i++) {
            int x = leftPos + 8 + i * 18, y = topPos + 142;
            ItemStack stack = minecraft.player.getInventory().getItem(i);
            g.item(stack, x, y);
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) hovered = stack;
        }
        if (hovered.isEmpty()) return;
        List<Component> lines = hovered.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player,
                TooltipFlag.NORMAL);
        for (int i = 0; i < lines.size(); i++) g.text(font, lines.get(i), mouseX + 12, mouseY - 12 + i * 10, -1, true);
    }
}
