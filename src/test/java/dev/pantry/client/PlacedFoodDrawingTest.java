/*
 * Renders frames with placed food and a drop and counts vertices per render type. The near bread
 * is drawn as a mesh under its palette texture, while the drop is drawn flat. Adding
 * placedFoodLodCount more breads from x=20 out turns those to the flat type too, eight vertices
 * each, while the near bread keeps its mesh.
 */
package dev.pantry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import dev.pantry.PlacedAppleDropEntity;
import dev.pantry.PlacedAppleEntity;

/** Job 9, drawing: placed food in 3D near and flat when many and far; drops drawn flat. */
class PlacedFoodDrawingTest {
    /**
     * The render type flat items use, on the block atlas.
     */
    private static final RenderType FLAT = RenderType.itemEntityTranslucentCull(TextureAtlas.LOCATION_BLOCKS);
    private static final RenderType BREAD = RenderType.entityCutoutNoCull(
            ResourceLocation.fromNamespaceAndPath("pantry", "textures/item/food_palette.png"));

    /**
     * Renders at partial tick 0 and returns the vertex count for one render type, 0 if it drew
     * nothing.
     */
    private static int drawn(Minecraft mc, RenderType type) {
        mc.render(0F);
        return mc.gameRenderer.buffers.vertices().getOrDefault(type, java.util.List.of()).size();
    }

    @Test
    void nearFoodIsModelledAndTheLodFlattensManyFarOnes() {
        Minecraft mc = Minecraft.getInstance();
        mc.newWorld();
        var level = mc.getSingleplayerServer().level;
        level.addFreshEntity(new PlacedAppleEntity(level, 0, 0, 3, new ItemStack(Items.BREAD)));
        level.addFreshEntity(new PlacedAppleDropEntity(level, 1, 0, 3, new ItemStack(Items.APPLE, 5)));
        mc.tick();
        assertEquals(4, drawn(mc, BREAD), "the bread mesh");
        assertEquals(8, drawn(mc, FLAT), "the drop's flat apple");

        int lodCount = EatingClientConfig.get().placedFoodLodCount();
        // Lays the far breads out in rows of five from x=20, one row per z step, past the detail
        // distance checked below.
        for (int i = 0; i < lodCount; i++) level.addFreshEntity(new PlacedAppleEntity(level, 20 + i % 5, 0, i / 5, new ItemStack(Items.BREAD)));
        mc.tick();
        assertEquals(4, drawn(mc, BREAD), "only the near one keeps its mesh");
        // The drop's 8 plus 8 for each far bread.
        assertEquals(8 + 8 * lodCount, drawn(mc, FLAT));
        // Confirms the far breads start past the detail distance, which is why they flatten.
        assertTrue(EatingClientConfig.get().placedFoodDetailDistance() < 20);
    }
}
