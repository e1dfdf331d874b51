package dev.pantry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** Job 4: each food family's own use time, bite sounds and crumbs in custom mode. */
class CustomEatingTest {
    static Stream<Arguments> families() {
        return Stream.of(
                Arguments.of(Items.BREAD, 90, SoundEvents.GENERIC_EAT, List.of(62L, 89L)),
                Arguments.of(Items.APPLE, 62, SoundEvents.GENERIC_EAT, List.of(20L, 38L, 56L)),
                Arguments.of(Items.SWEET_BERRIES, 99, SoundEvents.GENERIC_EAT, List.of(35L, 67L, 98L)),
                Arguments.of(Items.POTION, 82, SoundEvents.GENERIC_DRINK, List.of(26L, 38L, 50L, 62L)),
                Arguments.of(Items.MILK_BUCKET, 88, SoundEvents.GENERIC_DRINK, List.of(22L, 40L, 58L)),
                Arguments.of(Items.MUSHROOM_STEW, 160, SoundEvents.GENERIC_EAT, List.of(32L, 64L, 96L)),
                Arguments.of(Items.COD, 136, SoundEvents.GENERIC_EAT, List.of(30L, 58L, 86L)),
                Arguments.of(Items.ROTTEN_FLESH, 144, SoundEvents.GENERIC_EAT, List.of(120L, 138L)));
    }

    @ParameterizedTest
    @MethodSource("families")
    void eachFamilyHasItsOwnTimeAndBitesAndNoVanillaEatSound(Item food, int duration, SoundEvent bite, List<Long> ticks) {
        Scenario game = new Scenario().give(new ItemStack(food));
        assertEquals(duration, game.eat());
        // Exactly the family's own bites: vanilla's use effects and finishing sound add none.
        assertEquals(ticks, game.heard(bite));
        if (bite == SoundEvents.GENERIC_EAT) assertEquals(ticks, game.crumbs());
        assertFalse(game.server.getMainHandItem().is(food));
    }

    @Test
    void sprintingStopsWhileEatingAnAnimatedFood() {
        Scenario game = new Scenario().give(new ItemStack(Items.BREAD));
        game.mc.options.keyUse.setDown(true);
        game.mc.tick();
        game.mc.player.setSprinting(true);
        game.mc.tick(2);
        assertTrue(game.mc.player.isUsingItem());
        assertFalse(game.mc.player.isSprinting());
        assertFalse(game.server.isSprinting());
    }

    @Test
    void twoDimensionalModeEatsAsVanilla() {
        Scenario game = new Scenario().preferences(3).give(new ItemStack(Items.BREAD));
        assertEquals(32, game.eat());
        // Vanilla's chewing every 4 ticks and its finishing sound, with crumbs.
        assertTrue(game.heard(SoundEvents.GENERIC_EAT).size() >= 8);
        assertTrue(game.heard(SoundEvents.WOOL_BREAK).isEmpty());
        assertFalse(game.crumbs().isEmpty());
    }
}
