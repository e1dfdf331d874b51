/*
 * Stand-in for Minecraft's ItemRenderer: finds an item's model and draws it: its quads, or, for a
 * builtin/entity model, the renderer the item's client extensions hand out.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class ItemRenderer {
    private final ModelManager models;

    public ItemRenderer(ModelManager models) { this.models = models; }

    /** The buffer of the render type; a foil item's vertices also go to the glint pass. */
    public static VertexConsumer getFoilBufferDirect(MultiBufferSource buffers, RenderType type, boolean noEntity, boolean foil) {
        // The noEntity argument is ignored here and the glint always goes to entityGlintDirect,
        // whereas the game chooses its glint render type by noEntity.
        VertexConsumer base = buffers.getBuffer(type);
        if (!foil) return base;
        VertexConsumer glint = buffers.getBuffer(RenderType.entityGlintDirect());
        return new VertexConsumer() {
            @Override public VertexConsumer addVertex(float x, float y, float z) { glint.addVertex(x, y, z); base.addVertex(x, y, z); return this; }
            @Override public VertexConsumer setColor(int r, int g, int b, int a) { glint.setColor(r, g, b, a); base.setColor(r, g, b, a); return this; }
            @Override public VertexConsumer setUv(float u, float v) { glint.setUv(u, v); base.setUv(u, v); return this; }
            @Override public VertexConsumer setUv1(int u, int v) { glint.setUv1(u, v); base.setUv1(u, v); return this; }
            @Override public VertexConsumer setUv2(int u, int v) { glint.setUv2(u, v); base.setUv2(u, v); return this; }
            @Override public VertexConsumer setNormal(float x, float y, float z) { glint.setNormal(x, y, z); base.setNormal(x, y, z); return this; }
        };
    }

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Level, entity and seed are ignored and no model overrides are resolved, unlike the game,
        // which picks override models from item properties.
        return models.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
    }

    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                             MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        if (stack.isEmpty()) return;
        render(stack, context, leftHand, pose, buffers, light, overlay, getModel(stack, level, entity, seed));
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                             MultiBufferSource buffers, Level level, int seed) {
        renderStatic(null, stack, context, false, pose, buffers, level, light, overlay, seed);
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay, BakedModel model) {
        if (stack.isEmpty()) return;
        pose.pushPose();
        // Only this centring shift is applied: unlike the game, the model's display transforms for
        // the context and left-hand mirroring are skipped, and leftHand goes unused.
        pose.translate(-0.5F, -0.5F, -0.5F);
        if (model.isCustomRenderer()) {
            BlockEntityWithoutLevelRenderer renderer = IClientItemExtensions.of(stack).getCustomRenderer();
            if (renderer != null) renderer.renderByItem(stack, context, pose, buffers, light, overlay);
        } else {
            VertexConsumer buffer = buffers.getBuffer(RenderType.itemEntityTranslucentCull(TextureAtlas.LOCATION_BLOCKS));
            for (BakedQuad quad : model.getQuads(null, null)) buffer.putBulkData(pose.last(), quad, 1F, 1F, 1F, 1F, light, overlay);
        }
        pose.popPose();
    }
}
