/*
 * Draws fish items from per-fish, per-stage palette meshes loaded from JSON resources. Both item
 * rendering and the first-person hands call draw, which picks the mesh key from the item and
 * stage. It reads each mesh once and then caches it until invalidate is called. Faces are drawn
 * with the palette texture in a cutout no-cull type. A pose whose determinant is negative is
 * treated as mirrored.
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

/** Draws each fish through the shared palette-face mesh path. */
public final class FishRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "pantry", "textures/item/fish_palette.png");
    /**
     * Keyed by fish name plus stage, for example salmon_3; filled on first use by load.
     */
    private final Map<String, List<PaletteMesh.Face>> cache = new HashMap<>();

    public FishRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    public void invalidate() {
        // Emptying the cache makes the next draw of each key read its mesh JSON again.
        cache.clear();
    }

    public static String name(ItemStack stack) {
        // Any stack not listed, fish or not, falls back to the tropical fish mesh.
        return stack.is(Items.PUFFERFISH) ? "pufferfish"
                : stack.is(Items.COD) ? "cod"
                : stack.is(Items.COOKED_COD) ? "cooked_cod"
                : stack.is(Items.SALMON) ? "salmon"
                : stack.is(Items.COOKED_SALMON) ? "cooked_salmon" : "tropical_fish";
    }

    public static float halfLength(ItemStack stack) {
        // Half length in model units, used by the hand animations to reach the ends of the fish.
        return stack.is(Items.SALMON) || stack.is(Items.COOKED_SALMON) ? 7.0F : 6.0F;
    }

    private List<PaletteMesh.Face> load(String key) {
        // computeIfAbsent stores nothing when the loader throws, so a failed mesh is tried again
        // on the next draw.
        return cache.computeIfAbsent(key, name -> {
            try (var reader = new InputStreamReader(
                    Minecraft.getInstance().getResourceManager()
                            .open(ResourceLocation.fromNamespaceAndPath("pantry", "meshes/fish/" + name + ".json")),
                    StandardCharsets.UTF_8)) {
                return PaletteMesh.read(reader);
            } catch (Exception failure) {
                throw new IllegalStateException("Cannot load fish " + name, failure);
            }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        // When the third-person layer draws this stack itself, drawing here too would show it
        // twice.
        if (ThirdPersonAnimations.layerOwns(stack, context)) {
            return;
        }
        ThirdPersonAnimations.centerTwoHanded(pose, stack, context);
        int stage = ThirdPersonAnimations.stage(stack, context);
        pose.pushPose();
        // Moves to the center of the item's unit cube and scales by 1/16, so mesh coordinates are
        // in pixels.
        pose.translate(0.5, 0.5, 0.5);
        pose.scale(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
        draw(stack, stage < 0 ? 0 : stage, pose, buffers, light);
        pose.popPose();
    }

    public void draw(ItemStack stack, int stage, PoseStack pose, MultiBufferSource buffers, int light) {
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // A negative determinant, as from FishHands' x scale of -1, reverses face winding, so the
        // mesh path is told to make up for it.
        boolean mirrored = pose.last().pose().determinant() < 0.0F;
        // Stages outside 0 to 3 are clamped, so a stage of 5 draws the _3 mesh.
        PaletteMesh.draw(load(name(stack) + "_" + Math.clamp(stage, 0, 3)), mirrored, pose, out, light);
    }
}
