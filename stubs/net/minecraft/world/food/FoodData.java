// Stand-in for the game's FoodData (not the real Minecraft code): a food level from 0 to 20, full at start.
package net.minecraft.world.food;

/**
 * No saturation or exhaustion, unlike the game.
 */
public class FoodData {
    private int foodLevel = 20;

    public int m_38702_() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = Math.max(0, Math.min(20, level)); }
    public void eat(int nutrition) { setFoodLevel(foodLevel + nutrition); }
}
