/*
 * Stand-in for Minecraft's statistics: a stat type hands out one stat per value.
 */
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    private Stats() {}

    public static final StatType<Item> ITEM_USED = new StatType<>("used");
}
