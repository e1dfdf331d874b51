/*
 * Stand-in for Minecraft's FoodData: the player's food level and saturation.
 */
package net.minecraft.world.food;

public final class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5F;

    /** The float is a saturation modifier: the saturation gained is nutrition x modifier x 2. */
    public void eat(int nutrition, float saturationModifier) { add(nutrition, nutrition * saturationModifier * 2F); }

    public void eat(FoodProperties food) { add(food.nutrition(), food.saturation()); }

    private void add(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + nutrition));
        saturationLevel = Math.max(0F, Math.min(foodLevel, saturationLevel + saturation));
    }

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int level) { foodLevel = level; }

    public float getSaturationLevel() { return saturationLevel; }

    public void setSaturation(float level) { saturationLevel = level; }

    public boolean needsFood() { return foodLevel < 20; }
}
