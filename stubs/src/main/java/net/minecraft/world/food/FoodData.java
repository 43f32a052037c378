// Stand-in for the game's FoodData: how fed a player is, and how tired.
package net.minecraft.world.food;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;
    private float exhaustionLevel;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturationLevel() { return saturationLevel; }
    public void addExhaustion(float exhaustion) { exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0f); }

    /** Each 4 of tiredness cost a point of saturation, or of food once none is left (not on peaceful). */
    public void tick(Player player) {
        if (exhaustionLevel <= 4.0f) return;
        exhaustionLevel -= 4.0f;
        if (saturationLevel > 0) saturationLevel = Math.max(saturationLevel - 1.0f, 0);
        else if (player.level().getDifficulty() != Difficulty.PEACEFUL) foodLevel = Math.max(foodLevel - 1, 0);
    }
}
