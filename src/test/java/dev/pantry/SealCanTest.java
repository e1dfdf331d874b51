/*
 * Checks the can-sealing recipe through the server's RecipeManager. A 3x3 grid holding one empty
 * can and four foods crafts a sealed can whose CONTENTS component lists the foods in slot order,
 * one of each, and the containers of stew and honey come back as remainders. Grids with a second
 * can, a fifth food, a stick, a sealed can, or a 2x2 grid with only three foods must craft
 * nothing.
 */
package dev.pantry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Job 2: sealing four foods into an empty can. */
class SealCanTest {
    /**
     * A fresh Scenario world supplies the level whose recipe manager is used; JUnit makes a new
     * instance, and so a new world, for each test method.
     */
    private final Level level = new Scenario().server.level();

    /**
     * Pads the given stacks with empty slots up to width*height, filling row by row from the top
     * left; e.g. grid(3, 3, a, b) gives a, b and seven empties.
     */
    private static CraftingInput grid(int width, int height, ItemStack... stacks) {
        List<ItemStack> slots = new ArrayList<>(List.of(stacks));
        while (slots.size() < width * height) slots.add(ItemStack.EMPTY);
        return CraftingInput.of(width, height, slots);
    }

    private static ItemStack can() { return new ItemStack(Pantry.EMPTY_CAN.get()); }

    @Test
    void fourFoodsAndAnEmptyCanMakeASealedCanAndGiveContainersBack() {
        // The can sits in slot 1 between the foods, so the contents order below skips it: stew,
        // honey, apple, bread.
        CraftingInput input = grid(3, 3, new ItemStack(Items.MUSHROOM_STEW), can(), new ItemStack(Items.HONEY_BOTTLE),
                new ItemStack(Items.APPLE), new ItemStack(Items.BREAD, 3));
        ItemStack sealed = level.getRecipeManager().craft(input, level);
        assertTrue(sealed.is(Pantry.SEALED_CAN.get()));
        CanContents contents = sealed.get(CanRecipes.CONTENTS.get());
        assertEquals(List.of(Items.MUSHROOM_STEW, Items.HONEY_BOTTLE, Items.APPLE, Items.BREAD),
                contents.ingredients().stream().map(ItemStack::getItem).toList());
        // The stack of three breads adds only one to the contents, so each food counts once.
        assertEquals(List.of(1, 1, 1, 1), contents.ingredients().stream().map(ItemStack::getCount).toList());
        // Remainders follow the input slot order: the stew in slot 0 leaves a bowl, the honey in
        // slot 2 leaves a glass bottle, and the can and apple leave nothing.
        var remaining = level.getRecipeManager().getRemainingItemsFor(input, level);
        assertTrue(remaining.get(0).is(Items.BOWL));
        assertTrue(remaining.get(2).is(Items.GLASS_BOTTLE));
        assertTrue(remaining.get(1).isEmpty() && remaining.get(3).isEmpty());
    }

    @Test
    void otherGridsGiveNothing() {
        ItemStack apple = new ItemStack(Items.APPLE);
        // Each grid breaks one rule: two cans, five foods, a stick in place of a food, a sealed
        // can in place of a food, and a 2x2 grid with a can and only three foods.
        for (CraftingInput input : List.of(
                grid(3, 3, can(), can(), apple, apple.copy(), apple.copy(), apple.copy()),
                grid(3, 3, can(), apple, apple.copy(), apple.copy(), apple.copy(), apple.copy()),
                grid(3, 3, can(), apple, apple.copy(), apple.copy(), new ItemStack(Items.STICK)),
                grid(3, 3, can(), apple, apple.copy(), apple.copy(), new ItemStack(Pantry.SEALED_CAN.get())),
                grid(2, 2, can(), apple, apple.copy(), apple.copy()))) {
            // The grid's items are the failure message, so a failing case names itself.
            assertTrue(level.getRecipeManager().craft(input, level).isEmpty(), input.items().toString());
        }
    }
}
