/*
 * Stand-in for Minecraft's FoodData: the player's food level and saturation.
 */
package net.minecraft.world.food;

public final class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5F;

    public void eat(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + nutrition));
        saturationLevel = Math.max(0F, Math.min(foodLevel, saturationLevel + saturation));
    }

    public void eat(FoodProperties food) { eat(food.nutrition(), food.saturation()); }

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int level) { foodLevel = level; }

    public float getSaturationLevel() { return saturationLevel; }

    public void setSaturation(float level) { saturationLevel = level; }

    public boolean needsFood() { return foodLevel < 20; }
}
