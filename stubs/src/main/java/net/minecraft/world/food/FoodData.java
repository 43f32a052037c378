// Stand-in for the game's FoodData: a player's hunger.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }
}
