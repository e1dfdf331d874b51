/*
 * Draws sweet and glow berry stems and single berries from palette meshes loaded as JSON
 * resources, for both item rendering and the first-person hands. Meshes are read on the first use
 * of each key and cached until invalidate is called. Every draw goes through drawKey, which looks
 * up the mesh and emits it with the shared produce palette texture.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class BerryRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("pantry", "textures/item/produce_palette.png");
    /**
     * Mesh faces by key, such as sweet_berries_2 or glow_berries_berry_1.
     */
    private final Map<String, List<PaletteMesh.Face>> cache = new HashMap<>();

    public BerryRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    /**
     * Clearing forces every mesh to be read again on its next draw.
     */
    public void invalidate() {
        cache.clear();
    }

    /**
     * Any stack that is not sweet berries is treated as glow berries.
     */
    public static String name(ItemStack stack) {
        return stack.is(Items.SWEET_BERRIES) ? "sweet_berries" : "glow_berries";
    }

    /**
     * Index must be below 3 for sweet berries and below 2 for glow berries, the number of centers
     * in BerryGeometry; a larger index throws.
     */
    public static float[] center(ItemStack stack, int index) {
        return stack.is(Items.SWEET_BERRIES) ? BerryGeometry.SWEET[index] : BerryGeometry.GLOW[index];
    }

    private List<PaletteMesh.Face> load(String key) {
        // If reading fails, the exception propagates out of computeIfAbsent, so nothing is cached
        // and the next draw tries again.
        return cache.computeIfAbsent(key, name -> {
            try (InputStreamReader reader = new InputStreamReader(Minecraft.getInstance().getResourceManager()
                    .open(ResourceLocation.fromNamespaceAndPath("pantry", "meshes/berries/" + name + ".json")),
                    StandardCharsets.UTF_8)) {
                return PaletteMesh.read(reader);
            } catch (Exception ex) {
                throw new IllegalStateException("Cannot load berries " + name, ex);
            }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        if (ThirdPersonAnimations.layerOwns(stack, context)) return;
        ThirdPersonAnimations.centerTwoHanded(pose, stack, context);
        // A negative stage is drawn as stage 0.
        int stage = ThirdPersonAnimations.stage(stack, context);
        pose.pushPose();
        // Centers the model in the item's unit block and scales by 1/16 per mesh unit.
        pose.translate(.5, .5, .5);
        pose.scale(.0625f, .0625f, .0625f);
        draw(stack, stage < 0 ? 0 : stage, pose, buffers, light);
        pose.popPose();
    }

    public void draw(ItemStack stack, int stage, PoseStack pose, MultiBufferSource buffers, int light) {
        // Stage is clamped to 0..3, so a stage of 5 draws sweet_berries_3.
        drawKey(name(stack) + "_" + Math.clamp(stage, 0, 3), pose, buffers, light);
    }

    public void drawBerry(ItemStack stack, int index, PoseStack pose, MultiBufferSource buffers, int light) {
        float[] center = center(stack, index);
        pose.pushPose();
        // Moving by minus the center puts the berry's center at the pose origin, so callers place
        // it by its center.
        pose.translate(-center[0], -center[1], -center[2]);
        drawKey(name(stack) + "_berry_" + index, pose, buffers, light);
        pose.popPose();
    }

    private void drawKey(String key, PoseStack pose, MultiBufferSource buffers, int light) {
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // A negative determinant means the pose was mirrored, as by the left-handed X flip in
        // BerryHands.
        boolean mirror = pose.last().pose().determinant() < 0;
        PaletteMesh.draw(load(key), mirror, pose, out, light);
    }

}
