/*
 * Renders tainted food items as palette-textured meshes, one mesh per bite stage. Meshes are
 * loaded from pantry resources named by the item's registry path and the stage, such as
 * meshes/tainted/rotten_flesh_0.json. They stay cached until invalidate() clears them.
 * renderByItem serves ordinary item rendering, while draw() is also called directly by the
 * first-person hand renderer with its own pose and stage.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.pantry.TaintedUse;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class TaintedRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("pantry",
            "textures/item/food_palette.png");
    private final Map<String, List<PaletteMesh.Face>> cache = new HashMap<>();

    public TaintedRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    public void invalidate() {
        cache.clear();
    }

    private static String name(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }

    /**
     * computeIfAbsent stores nothing when loading throws. A missing or broken mesh therefore fails
     * again on each later request instead of being cached.
     */
    private List<PaletteMesh.Face> load(String key) {
        return cache.computeIfAbsent(key, missing -> {
            try (var stream = new InputStreamReader(
                    Minecraft.getInstance().getResourceManager().open(
                            ResourceLocation.fromNamespaceAndPath("pantry", "meshes/tainted/" + missing + ".json")),
                    StandardCharsets.UTF_8)) {
                return PaletteMesh.read(stream);
            } catch (Exception exception) {
                throw new IllegalStateException("Cannot load tainted food " + missing, exception);
            }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        // The third-person layer draws this stack itself.
        if (ThirdPersonAnimations.layerOwns(stack, context)) {
            return;
        }
        ThirdPersonAnimations.centerTwoHanded(pose, stack, context);
        int stage = ThirdPersonAnimations.stage(stack, context);
        // Mesh units are pixels; centre the mesh in the item's unit cube.
        pose.pushPose();
        // Translating before scaling puts the mesh origin at the cube centre and makes 16 mesh
        // units span one block unit.
        pose.translate(.5, .5, .5);
        pose.scale(1F / 16F, 1F / 16F, 1F / 16F);
        // Negative stages are drawn as stage 0.
        draw(stack, stage < 0 ? 0 : stage, pose, buffers, light);
        pose.popPose();
    }

    public void draw(ItemStack stack, int stage, PoseStack pose, MultiBufferSource buffers, int light) {
        // A stage at or past the bite count means the food is used up, so nothing is drawn.
        if (stage >= TaintedUse.biteCount(stack)) {
            return;
        }
        VertexConsumer out = ItemRenderer.getFoilBufferDirect(buffers, RenderType.entityCutoutNoCull(TEXTURE), false,
                false);
        // A negative determinant means the pose is reflected, for example by the -1 x scale in the
        // first-person hand renderer. PaletteMesh receives this as a flag.
        boolean mirror = pose.last().pose().determinant() < 0F;
        PaletteMesh.draw(load(name(stack) + '_' + stage), mirror, pose, out, light);
    }
}
