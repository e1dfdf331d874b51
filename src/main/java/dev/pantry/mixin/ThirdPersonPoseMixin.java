/*
 * Poses a player's model for the third-person eating animations: right after the model's
 * setupAnim, while a player is drawn, ThirdPersonAnimations.apply turns head, body and arms for
 * that frame's partial tick. Other living entities are left alone.
 */
package dev.pantry.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.pantry.client.ThirdPersonAnimations;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class ThirdPersonPoseMixin {
    @Shadow protected EntityModel<?> model;

    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", shift = At.Shift.AFTER, target = "Lnet/minecraft/client/model/EntityModel;"
                    + "setupAnim(Lnet/minecraft/world/entity/Entity;FFFFF)V"))
    private void pantry$pose(LivingEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                             int light, CallbackInfo ci) {
        if (model instanceof PlayerModel<?> playerModel && entity instanceof Player player) {
            ThirdPersonAnimations.apply(playerModel, player, partialTick);
        }
    }
}
