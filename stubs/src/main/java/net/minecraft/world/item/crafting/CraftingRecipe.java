/*
 * Stand-in for Minecraft's CraftingRecipe: a recipe of the crafting grid, whose remaining items
 * default to each ingredient's crafting remainder.
 */
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    CraftingBookCategory category();

    default NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> remainder = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.getItem().hasCraftingRemainingItem())
                remainder.set(slot, new ItemStack(stack.getItem().getCraftingRemainingItem()));
        }
        return remainder;
    }
}
