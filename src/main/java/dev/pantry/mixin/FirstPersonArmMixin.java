/*
 * Runs the first-person arm's model set-up inside ThirdPersonAnimations.firstPerson, so the
 * third-person pose leaves the arm drawn in first person alone.
 */
package dev.pantry.mixin;

import dev.pantry.client.ThirdPersonAnimations;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(PlayerRenderer.class)
public abstract class FirstPersonArmMixin {
    @Redirect(method = "renderHand", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/PlayerModel;"
            + "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V"))
    private void pantry$firstPerson(PlayerModel<LivingEntity> model, LivingEntity player, float limbSwing,
                                    float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        ThirdPersonAnimations.firstPerson(() -> model.setupAnim(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch));
    }
}
