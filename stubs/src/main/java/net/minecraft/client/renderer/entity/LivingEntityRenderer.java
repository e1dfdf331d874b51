/*
 * Stand-in for Minecraft's LivingEntityRenderer: poses the model with setupAnim, draws it, then
 * its layers.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    @Override public M getModel() { return model; }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Unlike the game, no RenderLivingEvent is posted, limb swing stays 0 and the overlay is
        // always NO_OVERLAY, so walk animation and hurt tint never show.
        pose.pushPose();
        float bodyYaw = Mth.lerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headYaw = Mth.wrapDegrees(Mth.lerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - bodyYaw);
        float pitch = entity.getViewXRot(partialTick);
        float age = entity.tickCount + partialTick;
        pose.mulPose(new Quaternionf().rotationY((180F - bodyYaw) * Mth.DEG_TO_RAD));
        pose.scale(-1F, -1F, 1F);
        pose.translate(0F, -1.501F, 0F);
        model.attackTime = entity.getAttackAnim(partialTick);
        model.setupAnim(entity, 0F, 0F, age, headYaw, pitch);
        model.renderToBuffer(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity))), light,
                OverlayTexture.NO_OVERLAY, -1);
        for (RenderLayer<T, M> layer : layers) layer.render(pose, buffers, light, entity, 0F, 0F, partialTick, age, headYaw, pitch);
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }
}
