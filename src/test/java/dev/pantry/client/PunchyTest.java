/*
 * Runs with the Punchy mod loaded and checks PunchyConfig.isHandBlacklisted around eating. Both
 * hands are reported blacklisted while this mod animates eating in 3D, and the main hand is handed
 * back when the use ends. In 2D mode the main hand is not blacklisted even mid-use. The test does
 * not call newWorld; it uses the client's current world.
 */
package dev.pantry.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norneria.core.EatingPreferences;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import punchy.config.PunchyConfig;

/** Job 13: run with Punchy loaded (-Dstandin.mods=punchy), in a JVM of its own. */
@Tag("punchy")
class PunchyTest {
    @Test
    void punchyLeavesTheHandsToThisModWhileItOwnsTheUse() {
        Minecraft mc = Minecraft.getInstance();
        // The run is meaningless without punchy, so this fails first if the mod list lacks it.
        assertTrue(ModList.get().isLoaded("punchy"));
        EatingClientConfig.set(EatingPreferences.DEFAULT);
        mc.getSingleplayerServer().player.getFoodData().setFoodLevel(5);
        mc.getSingleplayerServer().player.getInventory().setItem(0, new ItemStack(Items.APPLE, 2));
        mc.tick(2);
        // Before any use, Punchy's own answer for the main hand is false.
        assertFalse(PunchyConfig.isHandBlacklisted(mc.player, InteractionHand.MAIN_HAND), "its own answer");
        mc.options.keyUse.setDown(true);
        mc.tick(5);
        // Five ticks into eating, both hands are reported blacklisted.
        assertTrue(PunchyConfig.isHandBlacklisted(mc.player, InteractionHand.MAIN_HAND));
        assertTrue(PunchyConfig.isHandBlacklisted(mc.player, InteractionHand.OFF_HAND));
        mc.options.keyUse.setDown(false);
        mc.tick();
        // After release and one tick the main hand is free again.
        assertFalse(PunchyConfig.isHandBlacklisted(mc.player, InteractionHand.MAIN_HAND));

        // In 2D, eating is left as vanilla, so the main hand stays with Punchy even during the
        // use.
        EatingClientConfig.set(EatingPreferences.DEFAULT.withVisual(EatingPreferences.Visual.TWO_D));
        mc.tick(2);
        mc.options.keyUse.setDown(true);
        mc.tick(5);
        assertTrue(mc.player.isUsingItem());
        assertFalse(PunchyConfig.isHandBlacklisted(mc.player, InteractionHand.MAIN_HAND), "vanilla eating in 2D");
        mc.options.keyUse.setDown(false);
        EatingClientConfig.set(EatingPreferences.DEFAULT);
    }
}
