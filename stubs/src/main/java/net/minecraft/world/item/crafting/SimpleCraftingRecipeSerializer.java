/*
 * Stand-in for Minecraft's SimpleCraftingRecipeSerializer: a code recipe whose file names only its
 * category.
 */
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import java.util.Locale;

public final class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final Factory<T> factory;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) { this.factory = factory; }

    @Override public T fromJson(JsonObject json) {
        String category = json.has("category") ? json.get("category").getAsString() : "misc";
        // Upper-casing accepts any letter case, whereas Minecraft's codec takes only the
        // lower-case names.
        return factory.create(CraftingBookCategory.valueOf(category.toUpperCase(Locale.ROOT)));
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
