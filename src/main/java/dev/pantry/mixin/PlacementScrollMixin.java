/*
 * Offers each vertical mouse-wheel delta to PlacedFoodKeys.scroll before vanilla sees it. When
 * scroll returns true, the event is consumed and vanilla scroll handling does not run; the
 * horizontal delta is ignored.
 */
package dev.pantry.mixin;

import dev.pantry.client.PlacedFoodKeys;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class PlacementScrollMixin {
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void pantry$placementCount(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (PlacedFoodKeys.scroll(vertical)) {
            ci.cancel();
        }
    }
}
