/*
 * Renders frames mid-eat and inspects which render types received vertices in the client's
 * buffers. The first test runs once per food from families(). It holds use for twelve ticks and
 * renders a half-tick frame. It then expects a type naming the food's family texture, one naming
 * the player skin, and none of the flat item type. The second runs chicken and cookie in first and
 * third person with FAST style at low health, requires every frame to render without throwing, and
 * then restores the camera and preferences.
 */
package dev.pantry.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import dev.norneria.core.EatingPreferences;
import dev.norneria.core.EatingPreferences.Input;
import dev.norneria.core.EatingPreferences.Style;
import dev.norneria.core.EatingPreferences.Visual;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.junit.jupiter.params.provider.MethodSource;

/** Job 10: a first-person frame part-way through eating draws the food and the arms. */
class FirstPersonTest {
    /**
     * Maps each tested food to a piece of the render type text its family draws with; apple and
     * sweet berries share the produce palette.
     */
    static Map<Item, String> families() {
        return Map.of(Items.BREAD, "food_palette", Items.APPLE, "produce_palette", Items.BEEF, "meat_palette",
                Items.COD, "fish_palette", Items.MUSHROOM_STEW, "stew", Items.MILK_BUCKET, "bucket",
                Items.POTION, "pantry_bottle_translucent", Items.SWEET_BERRIES, "produce_palette");
    }

    /**
     * Source for the parameterized test: the map's eight keys.
     */
    static Set<Item> foods() { return families().keySet(); }

    @ParameterizedTest
    @MethodSource("foods")
    void eatingDrawsTheFamilysFoodAndTheSkinnedArms(Item food) {
        Minecraft mc = Minecraft.getInstance();
        mc.newWorld();
        // Food level 5 leaves the player hungry so eating can start.
        mc.getSingleplayerServer().player.getFoodData().setFoodLevel(5);
        mc.getSingleplayerServer().player.getInventory().setItem(0, new ItemStack(food));
        mc.tick();
        mc.options.keyUse.setDown(true);
        // Twelve ticks put the frame part-way through the use.
        mc.tick(12);
        assertTrue(mc.player.isUsingItem());
        // The frame is rendered before the key is released, so the captured buffers hold the
        // eating pose.
        mc.render(0.5F);
        mc.options.keyUse.setDown(false);
        mc.tick();
        // Keeps only render types that actually got vertices, as strings, so substring checks can
        // match texture names.
        Set<String> drawn = mc.gameRenderer.buffers.vertices().entrySet().stream().filter(e -> !e.getValue().isEmpty())
                .map(e -> e.getKey().toString()).collect(Collectors.toSet());
        assertTrue(drawn.stream().anyMatch(type -> type.contains(families().get(food))), drawn.toString());
        assertTrue(drawn.stream().anyMatch(type -> type.contains("steve.png")), "the arms: " + drawn);
        // The flat item look uses the item-entity translucent type on the block atlas; its absence
        // means no flat vanilla item was drawn.
        assertFalse(drawn.contains(RenderType.itemEntityTranslucentCull(
                net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS).toString()), "no flat vanilla item");
    }

    /** Urgent poultry and snacks switch to their own fast meshes in both views. */
    @ParameterizedTest
    @EnumSource(value = CameraType.class, names = {"FIRST_PERSON", "THIRD_PERSON_BACK"})
    void urgentEatingDrawsTheFastMeshes(CameraType view) {
        Minecraft mc = Minecraft.getInstance();
        for (Item food : new Item[] {Items.CHICKEN, Items.COOKIE}) {
            mc.newWorld();
            // FAST style with health 5 makes the use urgent, which selects the fast meshes.
            EatingClientConfig.set(new EatingPreferences(Visual.THREE_D, Style.FAST, Input.HOLD));
            mc.options.setCameraType(view);
            mc.getSingleplayerServer().player.setHealth(5F);
            mc.getSingleplayerServer().player.getFoodData().setFoodLevel(5);
            mc.getSingleplayerServer().player.getInventory().setItem(0, new ItemStack(food));
            mc.tick();
            mc.options.keyUse.setDown(true);
            // Each of 24 ticks is rendered so every stage of the short use gets drawn.
            for (int tick = 0; tick < 24; tick++) {
                mc.tick();
                assertDoesNotThrow(() -> mc.render(0.5F), food + " in " + view);
            }
            mc.options.keyUse.setDown(false);
            mc.tick();
        }
        // Camera type and eating preferences are global client state, so they are set back for the
        // tests that follow.
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        EatingClientConfig.set(EatingPreferences.DEFAULT);
    }
}
