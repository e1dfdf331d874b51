package dev.pantry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Job 3: opening a sealed can and eating its three servings. */
class CanTest {
    private static ItemStack sealed(Item third) {
        ItemStack can = new ItemStack(Pantry.SEALED_CAN.get());
        can.set(CanRecipes.CONTENTS.get(), CanContents.of(List.of(new ItemStack(Items.GOLDEN_APPLE),
                new ItemStack(Items.BREAD), new ItemStack(third), new ItemStack(Items.COOKED_BEEF))));
        return can;
    }

    private static List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    @Test
    void opensThenServesThreeSplitServingsThenRefusesUse() {
        Scenario game = new Scenario().give(sealed(Items.CHORUS_FRUIT));
        game.server.getFoodData().setFoodLevel(0);
        assertEquals(CanItem.OPEN_TICKS, game.eat());
        ItemStack open = game.server.getMainHandItem();
        assertTrue(open.is(Pantry.OPEN_CAN.get()));
        assertTrue(open.get(CanRecipes.CONTENTS.get()).resolved());
        assertTrue(game.server.getCooldowns().isOnCooldown(Pantry.SEALED_CAN.get()));
        assertEquals(List.of(11L, 31L), game.heard(SoundEvents.IRON_TRAPDOOR_OPEN));

        // 4 + 5 + 4 + 8 = 21 hunger split 7, 7, 7, the last capped at 20; absorption 4 split in thirds.
        int[] food = {7, 14, 20};
        for (int serving = 0; serving < 3; serving++) {
            assertEquals(CanItem.EAT_TICKS, game.eat());
            assertEquals(food[serving], game.server.getFoodData().getFoodLevel());
            assertEquals(4F * (serving + 1) / 3F, game.server.getAbsorptionAmount(), 1e-4F);
            assertTrue(game.server.hasEffect(MobEffects.REGENERATION));
        }
        assertTrue(game.server.getMainHandItem().is(Pantry.EMPTY_CAN.get()));

        game.mc.tick(12);
        // The chorus fruit's teleport on the last serving moved the player, on both sides, for good.
        assertNotEquals(Vec3.ZERO, game.server.position());
        assertEquals(game.server.position(), game.mc.player.position());
        game.mc.options.keyUse.setDown(true);
        game.mc.tick(3);
        assertFalse(game.server.isUsingItem());
        assertFalse(game.mc.player.isUsingItem());
    }

    @Test
    void tooltipListsIngredientsNextServingAndServingsLeft() {
        new Scenario();
        ItemStack open = new ItemStack(Pantry.OPEN_CAN.get());
        open.set(CanRecipes.CONTENTS.get(), sealed(Items.COOKIE).get(CanRecipes.CONTENTS.get()));
        open.setDamageValue(1);
        assertEquals(List.of("Open Can", "Ingredients:", "  item.minecraft.golden_apple", "  item.minecraft.bread",
                "  item.minecraft.cookie", "  item.minecraft.cooked_beef", "Next serving: 6 hunger, 9.6 saturation",
                "Servings left: 2"), tooltip(open));
        assertEquals(List.of("Empty Can", "Empty"), tooltip(new ItemStack(Pantry.EMPTY_CAN.get())));
        assertEquals(9, open.getBarWidth());
    }
}
