/*
 * Runs the client's keybind pass through EatingToggle. beforeInput and afterInput bracket each
 * handleKeybinds call. Every use-key isDown query inside it is answered by EatingToggle.useDown.
 * startUseItem is skipped whenever blockStart returns true.
 */
package dev.pantry.mixin;

import dev.pantry.client.EatingToggle;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class EatingInputMixin {
    @Inject(method = "handleKeybinds", at = @At("HEAD"))
    private void pantry$beforeInput(CallbackInfo ci) {
        EatingToggle.beforeInput();
    }

    @Inject(method = "handleKeybinds", at = @At("TAIL"))
    private void pantry$afterInput(CallbackInfo ci) {
        EatingToggle.afterInput();
    }

    /**
     * The redirect covers every isDown call in handleKeybinds. Only keyUse is rewritten, with its
     * real state passed in so useDown can decide; all other keys return their raw state.
     */
    @Redirect(method = "handleKeybinds", at = @At(value = "INVOKE",
                                                  target = "Lnet/minecraft/client/KeyMapping;isDown()Z"))
    private boolean pantry$useHeld(KeyMapping key) {
        return key == Minecraft.getInstance().options.keyUse ? EatingToggle.useDown(key.isDown()) : key.isDown();
    }

    /**
     * Cancelling at HEAD means this call starts no use action at all.
     */
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void pantry$cancelSecondPress(CallbackInfo ci) {
        if (EatingToggle.blockStart()) {
            ci.cancel();
        }
    }
}
