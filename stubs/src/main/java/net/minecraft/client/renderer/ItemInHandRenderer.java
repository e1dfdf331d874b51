/*
 * Stand-in for Minecraft's ItemInHandRenderer: the first-person hands. Each hand is offered to
 * RenderHandEvent; an uncancelled hand draws its item, or the bare main arm.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ItemInHandRenderer {
    private final Minecraft minecraft;
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(Minecraft minecraft, ItemRenderer itemRenderer) {
        this.minecraft = minecraft;
        this.itemRenderer = itemRenderer;
    }

    public void renderHandsWithItems(float partialTick, PoseStack pose, MultiBufferSource.BufferSource buffers, LocalPlayer player, int light) {
        float pitch = player.getViewXRot(partialTick);
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            float swing = player.swingingArm == hand ? player.getAttackAnim(partialTick) : 0F;
            // Equip progress is always 0 here, whereas Minecraft passes how far the hand has
            // lowered or raised after switching items.
            RenderHandEvent event = new RenderHandEvent(hand, pose, buffers, light, partialTick, pitch, swing, 0F, stack);
            if (!NeoForge.EVENT_BUS.post(event).isCanceled()) renderArmWithItem(player, hand, stack, pose, buffers, light);
        }
        buffers.endBatch();
    }

    private void renderArmWithItem(LocalPlayer player, InteractionHand hand, ItemStack stack, PoseStack pose, MultiBufferSource buffers, int light) {
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        boolean right = arm == HumanoidArm.RIGHT;
        pose.pushPose();
        // Only one fixed offset per side is applied here; Minecraft also applies equip and swing
        // motion and special layouts for maps, crossbows and items in use.
        pose.translate(right ? 0.56F : -0.56F, -0.52F, -0.72F);
        if (stack.isEmpty()) {
            if (hand == InteractionHand.MAIN_HAND && !player.isInvisible()) {
                PlayerRenderer renderer = (PlayerRenderer) minecraft.getEntityRenderDispatcher().getRenderer(player);
                if (right) renderer.renderRightHand(pose, buffers, light, player);
                else renderer.renderLeftHand(pose, buffers, light, player);
            }
        } else {
            renderItem(player, stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                    !right, pose, buffers, light);
        }
        pose.popPose();
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                           MultiBufferSource buffers, int light) {
        if (stack.isEmpty()) return;
        itemRenderer.renderStatic(entity, stack, context, leftHand, pose, buffers, entity.level(), light,
                OverlayTexture.NO_OVERLAY, entity.getId() + context.ordinal());
    }
}
