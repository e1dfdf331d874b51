/*
 * Stand-in for Minecraft's CraftingInput: the stacks of a crafting grid, row by row.
 */
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record CraftingInput(int width, int height, List<ItemStack> items) {
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        if (items.size() != width * height) throw new IllegalArgumentException("Grid of " + width + "x" + height + " needs " + width * height + " stacks");
        return new CraftingInput(width, height, List.copyOf(items));
    }

    public ItemStack getItem(int slot) { return items.get(slot); }

    public int size() { return items.size(); }
}
