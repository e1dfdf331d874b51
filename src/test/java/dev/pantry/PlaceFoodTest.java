package dev.pantry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Job 8, server end: a placement request places food from the hand on the looked-at block. */
class PlaceFoodTest {
    private static List<PlacedAppleEntity> placed(Scenario game) {
        return game.server.level().getEntitiesOfClass(PlacedAppleEntity.class, game.server.getBoundingBox().inflate(8), e -> true);
    }

    @Test
    void placesTheCountFromTheStackAndAnchorsDisplays() {
        Scenario game = new Scenario().give(new ItemStack(Items.BREAD, 5));
        game.mc.player.setXRot(60F);
        game.mc.tick();
        EatingNetwork.sendPlacement(false, false, 3);
        assertEquals(3, placed(game).size());
        assertEquals(2, game.server.getMainHandItem().getCount());
        assertTrue(placed(game).stream().allMatch(food -> food.getItem().is(Items.BREAD) && !food.isAnchored()));

        EatingNetwork.sendPlacement(false, true, 8);
        assertEquals(5, placed(game).size(), "no more than the stack holds");
        assertTrue(game.server.getMainHandItem().isEmpty());
        assertEquals(2, placed(game).stream().filter(PlacedAppleEntity::isAnchored).count());
    }

    @Test
    void nothingIsPlacedWithoutABlockInReachOrAPlaceableFood() {
        Scenario game = new Scenario().give(new ItemStack(Items.BREAD, 5));
        game.mc.player.setXRot(-30F);
        game.mc.tick();
        EatingNetwork.sendPlacement(false, false, 1);
        assertTrue(placed(game).isEmpty());
        game.mc.player.setXRot(60F);
        game.give(new ItemStack(Items.STICK));
        EatingNetwork.sendPlacement(false, false, 1);
        EatingNetwork.sendPlacement(true, false, 1);
        assertTrue(placed(game).isEmpty());
    }
}
