/*
 * Draws the bread meshes for both the item renderer and BreadHands, loading each mesh by key from
 * a pantry JSON file and caching its faces. In item contexts the key follows the same timeline as
 * the first-person animation: full before 26, the right half before 62, then the left half.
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

public final class BreadRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("pantry", "textures/item/food_palette.png");
    /**
     * Faces keyed by mesh name, filled lazily by load.
     */
    private final Map<String, List<PaletteMesh.Face>> cache = new HashMap<>();

    public BreadRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    /**
     * Clears the cache so every mesh is read again from the current resources on next use.
     */
    public void invalidate() {
        cache.clear();
    }

    private List<PaletteMesh.Face> load(String key) {
        // A failed read throws, so computeIfAbsent stores nothing and the next draw of that key
        // tries again.
        return cache.computeIfAbsent(key, k -> {
            try (InputStreamReader r = new InputStreamReader(Minecraft.getInstance()
                    .getResourceManager().open(ResourceLocation.fromNamespaceAndPath("pantry",
                            "meshes/food/bread_" + k + ".json")), StandardCharsets.UTF_8)) {
                return PaletteMesh.read(r);
            } catch (Exception exception) {
                throw new IllegalStateException("Cannot load bread " + k, exception);
            }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        // Returns early when ThirdPersonAnimations reports that its layer owns this stack and
        // context.
        if (ThirdPersonAnimations.layerOwns(stack, context)) return;
        ThirdPersonAnimations.centerTwoHanded(pose, stack, context);
        float time = ThirdPersonAnimations.time(stack, context);
        String key = time < 26 ? "full" : time < 62 ? "right" : "left";
        pose.pushPose();
        // Moves to the centre of the unit item space and scales by 1/16 so mesh coordinates count
        // in sixteenths.
        pose.translate(0.5D, 0.5D, 0.5D);
        pose.scale(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
        draw(key, pose, buffers, light);
        pose.popPose();
    }

    public void draw(String key, PoseStack pose, MultiBufferSource buffers, int light) {
        VertexConsumer out = ItemRenderer.getFoilBufferDirect(buffers,
                RenderType.entityCutoutNoCull(TEXTURE), false, false);
        // A negative determinant means the pose is mirrored, as BreadHands does for left-handed
        // players, so PaletteMesh is told to account for the reversed handedness.
        boolean mirror = pose.last().pose().determinant() < 0.0F;
        PaletteMesh.draw(load(key), mirror, pose, out, light);
    }
}
