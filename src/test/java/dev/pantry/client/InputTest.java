/*
 * Drives the client's key handling in a fresh world for each case. start() applies an input mode
 * through EatingClientConfig, makes the player hungry, puts the held stack in slot 0, and waits
 * two ticks. The toggle test checks that one tap eats an apple with the key up, a later tap stops
 * a use on both sides, and hold mode stops on release. The placement test scrolls a count while
 * PLACE_ONE is held, places on release, and places an anchored display. It also checks that an
 * open screen or a stick in hand places nothing.
 */
package dev.pantry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norneria.core.EatingPreferences;
import dev.pantry.PlacedAppleEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Jobs 7 and 8, the client's input: toggle eating, and the placement keys. */
class InputTest {
    private static Minecraft start(ItemStack held, EatingPreferences.Input input) {
        Minecraft mc = Minecraft.getInstance();
        mc.newWorld();
        EatingClientConfig.set(EatingPreferences.DEFAULT.withInput(input));
        mc.getSingleplayerServer().player.getFoodData().setFoodLevel(5);
        mc.getSingleplayerServer().player.getInventory().setItem(0, held);
        // The preference code goes to the server and comes back with the player's data.
        mc.tick(2);
        return mc;
    }

    /**
     * One tick down, then one up: a tap that, in toggle mode, flips eating on or off.
     */
    private static void press(Minecraft mc) {
        mc.options.keyUse.setDown(true);
        mc.tick();
        mc.options.keyUse.setDown(false);
        mc.tick();
    }

    @Test
    void togglePressesStartAndStopEatingAndHoldStopsOnRelease() {
        try {
            Minecraft mc = start(new ItemStack(Items.APPLE, 3), EatingPreferences.Input.TOGGLE);
            press(mc);
            // Seventy ticks with the key up are enough to finish one apple, leaving two of the
            // three.
            mc.tick(70);
            assertEquals(2, mc.getSingleplayerServer().player.getMainHandItem().getCount(), "eaten with the key up");
            press(mc);
            mc.tick(10);
            assertTrue(mc.player.isUsingItem());
            // A third tap stops the second apple on both client and server.
            press(mc);
            assertFalse(mc.player.isUsingItem(), "the second press stops it");
            assertFalse(mc.getSingleplayerServer().player.isUsingItem());
            mc.tick(10);
            assertFalse(mc.player.isUsingItem(), "and no new use starts by itself");

            // In hold mode, releasing the key alone must end the use on the server.
            mc = start(new ItemStack(Items.APPLE, 3), EatingPreferences.Input.HOLD);
            mc.options.keyUse.setDown(true);
            mc.tick(10);
            assertTrue(mc.player.isUsingItem());
            mc.options.keyUse.setDown(false);
            mc.tick();
            assertFalse(mc.getSingleplayerServer().player.isUsingItem());
        } finally {
            EatingClientConfig.set(EatingPreferences.DEFAULT);
        }
    }

    @Test
    void placementKeysScrollTheCountAndPlaceOnRelease() {
        Minecraft mc = start(new ItemStack(Items.BREAD, 64), EatingPreferences.Input.HOLD);
        var level = mc.getSingleplayerServer().level;
        // Pitch 60 looks down, so placements land on the ground ahead.
        mc.player.setXRot(60F);
        mc.tick();
        PlacedFoodKeys.PLACE_ONE.setDown(true);
        mc.tick();
        int count = 1;
        // Nine scroll steps; the count is read back from the overlay text after ": ", so the test
        // uses what the player is shown rather than assuming one per step.
        for (int i = 0; i < 9; i++) {
            mc.mouseHandler.onScroll(0L, 0.0, 1.0);
            String shown = mc.gui.getOverlayMessage().getString();
            count = Integer.parseInt(shown.substring(shown.indexOf(": ") + 2));
        }
        // Slot 0 still selected shows the wheel went to the count.
        assertEquals(0, mc.player.getInventory().selected, "the wheel went to the count, not the hotbar");
        PlacedFoodKeys.PLACE_ONE.setDown(false);
        mc.tick();
        // Release places count entities and takes that many breads from the 64.
        assertEquals(count, level.getEntitiesOfClass(PlacedAppleEntity.class, mc.player.getBoundingBox().inflate(5)).size());
        assertEquals(64 - count, mc.getSingleplayerServer().player.getMainHandItem().getCount());

        // With no key held, a scroll of -1 moves the hotbar selection from slot 0 to 1.
        mc.mouseHandler.onScroll(0L, 0.0, -1.0);
        assertEquals(1, mc.player.getInventory().selected, "without a key held the wheel turns the hotbar");
        mc.player.getInventory().selected = 0;
        // The food just placed now fills the crosshair, so the display goes behind the player.
        mc.player.setYRot(180F);
        // A tap of PLACE_DISPLAY must place at least one anchored food.
        PlacedFoodKeys.PLACE_DISPLAY.setDown(true);
        mc.tick();
        PlacedFoodKeys.PLACE_DISPLAY.setDown(false);
        mc.tick();
        var placed = level.getEntitiesOfClass(PlacedAppleEntity.class, mc.player.getBoundingBox().inflate(5));
        assertTrue(placed.stream().filter(PlacedAppleEntity::isAnchored).count() > 0);

        int before = placed.size();
        // With a screen open the key must place nothing; after the screen closes, a stick in hand
        // must not place either.
        mc.setScreen(new net.neoforged.neoforge.client.gui.ModListScreen(null));
        PlacedFoodKeys.PLACE_ONE.setDown(true);
        mc.tick();
        PlacedFoodKeys.PLACE_ONE.setDown(false);
        mc.tick();
        mc.setScreen(null);
        mc.getSingleplayerServer().player.getInventory().setItem(0, new ItemStack(Items.STICK));
        mc.tick();
        PlacedFoodKeys.PLACE_ONE.setDown(true);
        mc.tick();
        PlacedFoodKeys.PLACE_ONE.setDown(false);
        mc.tick();
        // Neither attempt changes the number of placed food.
        assertEquals(before, level.getEntitiesOfClass(PlacedAppleEntity.class, mc.player.getBoundingBox().inflate(5)).size());
    }
}
