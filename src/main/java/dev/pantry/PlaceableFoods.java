/*
 * Lists the vanilla foods and containers that count as placeable and gives each a width and
 * height. contains answers membership for a stack, items exposes the whole set, and size picks
 * dimensions through a chain of item checks. The set and the size table are separate, so each has
 * to be kept in step with the other by hand.
 */
package dev.pantry;

import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class PlaceableFoods {
    public record Size(float width, float height) {}

    /**
     * Set.of makes the set unmodifiable and throws when the class loads if an item appears twice,
     * so a duplicate entry fails at once.
     */
    private static final Set<Item> ITEMS = Set.of(
        Items.APPLE,
        Items.GOLDEN_APPLE,
        Items.ENCHANTED_GOLDEN_APPLE,
        Items.CARROT,
        Items.GOLDEN_CARROT,
        Items.BEETROOT,
        Items.POTATO,
        Items.BAKED_POTATO,
        Items.POISONOUS_POTATO,
        Items.CHORUS_FRUIT,
        Items.MELON_SLICE,
        Items.SWEET_BERRIES,
        Items.GLOW_BERRIES,
        Items.BEEF,
        Items.PORKCHOP,
        Items.MUTTON,
        Items.COOKED_BEEF,
        Items.COOKED_PORKCHOP,
        Items.COOKED_MUTTON,
        Items.CHICKEN,
        Items.COOKED_CHICKEN,
        Items.RABBIT,
        Items.COOKED_RABBIT,
        Items.DRIED_KELP,
        Items.BREAD,
        Items.ROTTEN_FLESH,
        Items.SPIDER_EYE,
        Items.COOKIE,
        Items.PUMPKIN_PIE,
        Items.COD,
        Items.COOKED_COD,
        Items.SALMON,
        Items.COOKED_SALMON,
        Items.TROPICAL_FISH,
        Items.PUFFERFISH,
        Items.MUSHROOM_STEW,
        Items.BEETROOT_SOUP,
        Items.RABBIT_STEW,
        Items.SUSPICIOUS_STEW,
        Items.BOWL,
        Items.MILK_BUCKET,
        Items.BUCKET,
        Items.POTION,
        Items.GLASS_BOTTLE,
        Items.HONEY_BOTTLE,
        Items.OMINOUS_BOTTLE
    );

    private PlaceableFoods() {
    }

    public static boolean contains(ItemStack stack) {
        // Only the item is compared, so any potion or stew variant counts, and an empty stack
        // reports air, which is not listed.
        return ITEMS.contains(stack.getItem());
    }

    /**
     * Returns the unmodifiable set itself, so callers can read it, but any attempt to change it
     * throws.
     */
    public static Set<Item> items() {
        return ITEMS;
    }

    /**
     * Checks run top to bottom and the first match wins. Stacks not named here get the 0.28 square
     * default, whether they come from the set (apples, golden apples, chorus fruit) or from
     * outside it. For example, a cooked cod returns 0.68 by 0.22.
     */
    public static Size size(ItemStack stack) {
        // Full and empty buckets share one box, as do all the bottles below and every bowl further
        // down.
        if (stack.is(Items.MILK_BUCKET) || stack.is(Items.BUCKET)) {
            return new Size(0.52F, 0.44F);
        }
        if (stack.is(Items.POTION)
            || stack.is(Items.GLASS_BOTTLE)
            || stack.is(Items.HONEY_BOTTLE)
            || stack.is(Items.OMINOUS_BOTTLE)) {
            return new Size(0.30F, 0.50F);
        }
        if (stack.is(Items.MUSHROOM_STEW)
            || stack.is(Items.BEETROOT_SOUP)
            || stack.is(Items.RABBIT_STEW)
            || stack.is(Items.SUSPICIOUS_STEW)
            || stack.is(Items.BOWL)) {
            return new Size(0.50F, 0.24F);
        }
        if (stack.is(Items.SALMON)
            || stack.is(Items.COOKED_SALMON)
            || stack.is(Items.COD)
            || stack.is(Items.COOKED_COD)
            || stack.is(Items.TROPICAL_FISH)) {
            // The widest entry in the table, and pufferfish is handled separately with a taller
            // 0.50 by 0.40 box.
            return new Size(0.68F, 0.22F);
        }
        if (stack.is(Items.PUFFERFISH)) {
            return new Size(0.50F, 0.40F);
        }
        if (stack.is(Items.CHICKEN) || stack.is(Items.COOKED_CHICKEN)) {
            return new Size(0.56F, 0.21F);
        }
        if (stack.is(Items.BEEF)
            || stack.is(Items.PORKCHOP)
            || stack.is(Items.COOKED_BEEF)
            || stack.is(Items.COOKED_PORKCHOP)) {
            return new Size(0.42F, 0.16F);
        }
        if (stack.is(Items.MUTTON)
            || stack.is(Items.COOKED_MUTTON)
            || stack.is(Items.RABBIT)
            || stack.is(Items.COOKED_RABBIT)) {
            return new Size(0.50F, 0.18F);
        }
        if (stack.is(Items.BREAD)) {
            return new Size(0.48F, 0.20F);
        }
        if (stack.is(Items.DRIED_KELP)) {
            return new Size(0.44F, 0.12F);
        }
        if (stack.is(Items.COOKIE)) {
            return new Size(0.36F, 0.12F);
        }
        if (stack.is(Items.PUMPKIN_PIE)) {
            return new Size(0.44F, 0.18F);
        }
        if (stack.is(Items.MELON_SLICE)) {
            return new Size(0.50F, 0.22F);
        }
        if (stack.is(Items.POTATO)
            || stack.is(Items.BAKED_POTATO)
            || stack.is(Items.POISONOUS_POTATO)) {
            return new Size(0.34F, 0.21F);
        }
        if (stack.is(Items.CARROT) || stack.is(Items.GOLDEN_CARROT)) {
            return new Size(0.40F, 0.18F);
        }
        if (stack.is(Items.BEETROOT)) {
            return new Size(0.38F, 0.19F);
        }
        if (stack.is(Items.SWEET_BERRIES)) {
            return new Size(0.32F, 0.23F);
        }
        if (stack.is(Items.GLOW_BERRIES)) {
            return new Size(0.27F, 0.29F);
        }
        if (stack.is(Items.ROTTEN_FLESH)) {
            return new Size(0.36F, 0.14F);
        }
        if (stack.is(Items.SPIDER_EYE)) {
            return new Size(0.30F, 0.18F);
        }
        // Same square as the placed_apple entity's box in Pantry.
        return new Size(0.28F, 0.28F);
    }
}
