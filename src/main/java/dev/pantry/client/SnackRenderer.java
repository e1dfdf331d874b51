/*
 * Loads snack meshes from JSON resources, caches them by key, and draws them with one palette
 * texture, both as the item renderer and for direct calls from first-person code. Keys join a
 * snack name and a stage, and the pose's determinant tells the mesh code whether geometry is
 * mirrored.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Item renderer that draws snack palette meshes. */
public final class SnackRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("pantry",
            "textures/item/food_palette.png");
    /**
     * Parsed faces per mesh key, filled lazily by load and emptied by invalidate.
     */
    private final Map<String, List<PaletteMesh.Face>> cache = new HashMap<>();

    public SnackRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    public void invalidate() {
        cache.clear();
    }

    /**
     * Reads pantry:meshes/snack/<key>.json on first use; a read or parse failure is rethrown as
     * IllegalStateException, and since computeIfAbsent stores nothing then, the next call tries
     * again.
     */
    private List<PaletteMesh.Face> load(String key) {
        return cache.computeIfAbsent(key, name -> {
            try (InputStreamReader reader = new InputStreamReader(Minecraft.getInstance().getResourceManager()
                    .open(ResourceLocation.fromNamespaceAndPath("pantry", "meshes/snack/" + name + ".json")),
                    StandardCharsets.UTF_8)) {
                return PaletteMesh.read(reader);
            } catch (Exception exception) {
                throw new IllegalStateException("Cannot load snack " + name, exception);
            }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext display, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        // When the third-person animation layer handles this stack in this display context,
        // nothing is drawn here.
        if (ThirdPersonAnimations.layerOwns(stack, display)) {
            return;
        }
        ThirdPersonAnimations.centerTwoHanded(pose, stack, display);
        int stage = ThirdPersonAnimations.stage(stack, display);
        // Stage is clamped to the meshes each snack has: 0 to 2 for cookies, 0 to 3 for pie.
        String key = stack.is(Items.COOKIE) ? "cookie_" + Math.clamp(stage, 0, 2)
                : "pumpkin_pie_cw_" + Math.clamp(stage, 0, 3);
        pose.pushPose();
        // Moves to the middle of the unit item space and scales by 1/16, so mesh coordinates are
        // in pixels.
        pose.translate(0.5, 0.5, 0.5);
        pose.scale(0.0625f, 0.0625f, 0.0625f);
        draw(key, pose, buffers, light);
        pose.popPose();
    }

    public void draw(String key, PoseStack pose, MultiBufferSource buffers, int light) {
        VertexConsumer buffer = ItemRenderer.getFoilBufferDirect(buffers,
                RenderType.entityCutoutNoCull(TEXTURE), false, false);
        // A negative determinant means the pose mirrors, as with the X flip applied for a left
        // main arm.
        boolean mirrored = pose.last().pose().determinant() < 0.0f;
        PaletteMesh.draw(load(key), mirrored, pose, buffer, light);
    }
}
