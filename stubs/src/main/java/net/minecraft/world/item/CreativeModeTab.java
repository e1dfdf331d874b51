/*
 * Stand-in for Minecraft's CreativeModeTab: the stacks a tab shows.
 */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

public final class CreativeModeTab {
    private final List<ItemStack> displayItems = new ArrayList<>();

    public List<ItemStack> getDisplayItems() { return displayItems; }
}
