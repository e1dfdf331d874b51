/*
 * Renders crunch produce from palette meshes read from the resource file meshes/crunch/<key>.json.
 * Meshes are cached by key until invalidate clears the cache. The game calls it as an item
 * renderer through renderByItem, and CrunchHands calls draw directly with a bite stage. Each key
 * is the item's registry path plus a stage from 0 to 3. Faces are emitted through PaletteMesh with
 * one palette texture, and winding is flipped when the pose is mirrored.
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class CrunchRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("pantry",
            "textures/item/produce_palette.png");
    /**
     * Keyed by mesh file name, for example "carrot_2" or "melon_seed".
     */
    private final Map<String, List<PaletteMesh.Face>> cache = new HashMap<>();

    public CrunchRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    /**
     * After clearing, the next draw of each key reads its file again.
     */
    public void invalidate() {
        cache.clear();
    }

    /**
     * Uses only the registry path, so "minecraft:carrot" gives "carrot".
     */
    public static String name(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }

    private List<PaletteMesh.Face> load(String key) {
        // If loading throws, computeIfAbsent records nothing, so every later draw of that key
        // retries and throws again as an IllegalStateException.
        return cache.computeIfAbsent(key, produce -> {
            try (InputStreamReader in = new InputStreamReader(Minecraft.getInstance().getResourceManager().open(
                    ResourceLocation.fromNamespaceAndPath("pantry", "meshes/crunch/" + produce + ".json")),
                    StandardCharsets.UTF_8)) {
                return PaletteMesh.read(in);
            } catch (Exception ex) {
                throw new IllegalStateException("Cannot load produce " + produce, ex);
            }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        // When the third-person food layer already draws this stack, nothing is drawn here, so it
        // is never drawn twice.
        if (ThirdPersonAnimations.layerOwns(stack, ctx)) return;
        ThirdPersonAnimations.centerTwoHanded(pose, stack, ctx);
        // A negative stage means no stage applies and is drawn as stage 0.
        int stage = ThirdPersonAnimations.stage(stack, ctx);
        pose.pushPose();
        // Moves to the centre of the item's unit cube before scaling to mesh units.
        pose.translate(0.5, 0.5, 0.5);
        pose.scale(0.0625F, 0.0625F, 0.0625F); // mesh units are 1/16 of a block
        draw(stack, stage < 0 ? 0 : stage, pose, buffers, light);
        pose.popPose();
    }

    public void draw(ItemStack stack, int stage, PoseStack pose, MultiBufferSource buffers, int light) {
        // The stage is clamped, so stage 5 loads "carrot_3" and stage -1 loads "carrot_0".
        drawKey(name(stack) + "_" + Math.clamp(stage, 0, 3), pose, buffers, light, stack.hasFoil());
    }

    /** Draws the melon seed mesh. */
    public void drawMelonSeed(PoseStack pose, MultiBufferSource buffers, int light) {
        drawKey("melon_seed", pose, buffers, light, false);
    }

    private void drawKey(String key, PoseStack pose, MultiBufferSource buffers, int light, boolean foil) {
        // The foil buffer adds enchantment glint only when the stack has foil.
        VertexConsumer out = ItemRenderer.getFoilBufferDirect(buffers, RenderType.entityCutoutNoCull(TEXTURE), false, foil);
        // A negative determinant means the transform is mirrored, as with CrunchHands' scale(-1,
        // 1, 1), so PaletteMesh is told to reverse the faces.
        boolean mirror = pose.last().pose().determinant() < 0F;
        PaletteMesh.draw(load(key), mirror, pose, out, light);
    }
}
