/*
 * Replaces the model ItemRenderer.getModel has already chosen. After vanilla returns,
 * VanillaFoodModels.flat checks the holder and the stack. When it returns true, the result becomes
 * VanillaFoodModels.model(stack); otherwise the vanilla model is kept. Injecting at RETURN means
 * vanilla's choice is always computed first.
 */
package dev.pantry.mixin;

import dev.pantry.client.VanillaFoodModels;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemRenderer.class)
public abstract class VanillaFoodModelMixin {
    @Inject(method = "getModel", at = @At("RETURN"), cancellable = true)
    private void pantry$flat(ItemStack stack, Level level, LivingEntity owner, int seed,
                             CallbackInfoReturnable<BakedModel> ci) {
        if (VanillaFoodModels.flat(owner, stack)) {
            ci.setReturnValue(VanillaFoodModels.model(stack));
        }
    }
}
