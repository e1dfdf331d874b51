/*
 * Brackets each held-item render with LiquidSlosh.begin and end, so LiquidSlosh holds the local
 * player for the span of renderItem. begin is skipped when there is no player, but end still runs.
 */
package dev.pantry.mixin;

import dev.pantry.client.LiquidSlosh;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class HeldLiquidScopeMixin {
    @Inject(method = "renderItem", at = @At("HEAD"))
    private void pantry$begin(CallbackInfo ci) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p != null) {
            LiquidSlosh.begin(p);
        }
    }

    /**
     * RETURN injects before every return point, so end runs on each normal exit.
     */
    @Inject(method = "renderItem", at = @At("RETURN"))
    private void pantry$end(CallbackInfo ci) {
        LiquidSlosh.end();
    }
}
