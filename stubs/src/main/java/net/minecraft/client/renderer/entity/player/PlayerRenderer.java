/*
 * Stand-in for Minecraft's PlayerRenderer: draws a player with its skin's model between
 * RenderPlayerEvent.Pre and Post, with the held items in its hands, and the first-person arms.
 */
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(PlayerModel.createRoot(slim), slim), 0.5F);
        // Only the held-item layer is added; the game also adds armor, cape, elytra, head and
        // other layers.
        addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public void render(AbstractClientPlayer player, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, pose, buffers, light)).isCanceled()) return;
        super.render(player, yaw, partialTick, pose, buffers, light);
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTick, pose, buffers, light));
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) { return player.getSkin().texture(); }

    public void renderRightHand(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        renderHand(pose, buffers, light, player, model.rightArm, model.rightSleeve);
    }

    public void renderLeftHand(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        renderHand(pose, buffers, light, player, model.leftArm, model.leftSleeve);
    }

    private void renderHand(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, ModelPart arm, ModelPart sleeve) {
        // Unlike the game, skin-part visibility is not set before posing the arm.
        model.attackTime = 0F;
        model.setupAnim(player, 0F, 0F, 0F, 0F, 0F);
        arm.xRot = 0F;
        sleeve.xRot = 0F;
        // One cutout no-cull buffer serves both parts, where the game draws the arm solid and the
        // sleeve translucent.
        var buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(player)));
        arm.render(pose, buffer, light, OverlayTexture.NO_OVERLAY);
        sleeve.render(pose, buffer, light, OverlayTexture.NO_OVERLAY);
    }
}
