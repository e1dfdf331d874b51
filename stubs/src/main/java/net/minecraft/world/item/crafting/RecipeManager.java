/*
 * Stand-in for Minecraft's RecipeManager: the crafting recipes of the data folders
 * (data/<namespace>/recipe/*.json), each made by the serializer its "type" names.
 */
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import standin.Resources;

public final class RecipeManager {
    private final List<CraftingRecipe> recipes = new ArrayList<>();

    public RecipeManager() {
        for (Map.Entry<String, URL> file : Resources.list("data/").entrySet()) {
            String[] parts = file.getKey().split("/", 4);
            if (parts.length < 4 || !parts[2].equals("recipe") || !parts[3].endsWith(".json")) continue;
            try (Reader in = new InputStreamReader(file.getValue().openStream(), StandardCharsets.UTF_8)) {
                // Malformed JSON or a missing type field throws out of the constructor, whereas
                // Minecraft logs the bad recipe and loads the rest.
                JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
                // Recipes that are not crafting recipes, or whose type has no serializer, are
                // silently skipped, whereas Minecraft keeps every recipe type.
                if (serializer != null && serializer.fromJson(json) instanceof CraftingRecipe recipe) recipes.add(recipe);
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
    }

    /** The first recipe that fits the grid's size and matches its stacks. */
    public Optional<CraftingRecipe> getRecipeFor(CraftingInput input, Level level) {
        return recipes.stream().filter(recipe -> recipe.canCraftInDimensions(input.width(), input.height())
                && recipe.matches(input, level)).findFirst();
    }

    /** What crafting the grid gives, or nothing. */
    public ItemStack craft(CraftingInput input, Level level) {
        return getRecipeFor(input, level).map(recipe -> recipe.assemble(input, level.registryAccess())).orElse(ItemStack.EMPTY);
    }

    /** What stays in the grid's slots after crafting it. */
    public NonNullList<ItemStack> getRemainingItemsFor(CraftingInput input, Level level) {
        Optional<CraftingRecipe> recipe = getRecipeFor(input, level);
        if (recipe.isPresent()) return recipe.get().getRemainingItems(input);
        NonNullList<ItemStack> same = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int slot = 0; slot < input.size(); slot++) same.set(slot, input.getItem(slot).copy());
        return same;
    }
}
