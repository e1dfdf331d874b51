/*
 * Opens the mod's settings screen from the NeoForge mod list while bread is being eaten, then
 * clicks its widgets by position. A click is expected to update EatingClientConfig, end any use on
 * both sides, and send the new network code to the server player, read through the EatingState
 * cast. The test walks style, visual mode, input mode and two placed-food numbers. It then reads
 * the saved properties file back with EatingConfigStore and compares all five values.
 */
package dev.pantry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import dev.norneria.core.EatingConfigStore;
import dev.norneria.core.EatingPreferences;
import dev.norneria.core.EatingPreferences.Input;
import dev.norneria.core.EatingPreferences.Style;
import dev.norneria.core.EatingPreferences.Visual;
import dev.pantry.EatingState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.gui.ModListScreen;
import org.junit.jupiter.api.Test;

/** Job 6: the settings screen opened from the mod list changes, saves and sends the preferences. */
class SettingsScreenTest {
    /**
     * Clicks the widget's center with button 0, the left mouse button.
     */
    private static void click(AbstractWidget widget) {
        widget.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
    }

    @Test
    void theScreenCyclesSlidesSavesSendsAndStopsTheUse() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        mc.newWorld();
        EatingClientConfig.set(EatingPreferences.DEFAULT);
        var server = mc.getSingleplayerServer().player;
        server.getFoodData().setFoodLevel(5);
        server.getInventory().setItem(0, new ItemStack(Items.BREAD));
        // Two ticks let the preferences reach the server before the use starts.
        mc.tick(2);
        mc.options.keyUse.setDown(true);
        mc.tick(5);
        assertTrue(server.isUsingItem());
        try {
            ModListScreen mods = new ModListScreen(null);
            mc.setScreen(mods);
            // openConfig must report success for the pantry id and leave the settings screen open.
            assertTrue(mods.openConfig("pantry"));
            EatingSettingsScreen screen = assertInstanceOf(EatingSettingsScreen.class, mc.screen);
            List<AbstractWidget> widgets = screen.children();
            // Widgets are taken by index in children(): visual, style, input, then the two
            // placed-food controls.
            AbstractWidget visual = widgets.get(0), style = widgets.get(1), input = widgets.get(2);
            assertEquals("Animation Style: Adaptive", style.getMessage().getString());

            // One click moves the style from Adaptive to FAST.
            click(style);
            assertEquals(Style.FAST, EatingClientConfig.get().animationStyle());
            assertFalse(server.isUsingItem(), "a change ends the use in progress");
            assertFalse(mc.player.isUsingItem());
            // The server's stored code must equal the client's network code after the change.
            assertEquals(EatingClientConfig.get().networkCode(), ((EatingState) server).pantry$preferences());

            click(visual);
            assertEquals(Visual.TWO_D, EatingClientConfig.get().visualMode());
            // In 2D the style button is inactive and its tooltip says why, so clicking it leaves
            // FAST.
            assertFalse(style.active);
            assertEquals("Animation style only applies in 3D mode.", style.getTooltip().message().getString());
            click(style);
            assertEquals(Style.FAST, EatingClientConfig.get().animationStyle(), "disabled in 2D");
            assertEquals(EatingClientConfig.get().networkCode(), ((EatingState) server).pantry$preferences());
            mc.tick();
            // After a tick the bread's item model is the flat one, as 2D mode calls for.
            assertTrue(VanillaFoodModels.isFlat(mc.getItemRenderer().getModel(new ItemStack(Items.BREAD), mc.level, mc.player, 0)));

            click(input);
            assertEquals(Input.TOGGLE, EatingClientConfig.get().inputMode());
            // One click on each placed-food widget gives a count of 66 and a distance of 18.
            click(widgets.get(3));
            click(widgets.get(4));
            assertEquals(66, EatingClientConfig.get().placedFoodLodCount());
            assertEquals(18, EatingClientConfig.get().placedFoodDetailDistance());
            assertEquals("Placed Food Detail Count: 66", widgets.get(3).getMessage().getString());

            // The saved file sits in the game directory at config/pantry-client.properties.
            Path file = mc.gameDirectory.toPath().resolve("config/pantry-client.properties");
            assertEquals(new EatingPreferences(Visual.TWO_D, Style.FAST, Input.TOGGLE, 66, 18), EatingConfigStore.read(file));
        } finally {
            // The screen is closed and the default preferences restored even if an assertion
            // fails.
            mc.setScreen(null);
            EatingClientConfig.set(EatingPreferences.DEFAULT);
        }
    }
}
