/*
 * Optional hook into a config class of another mod, targeted by name. @Pseudo and require = 0 let
 * loading go on when that class or method is absent.
 */
package dev.pantry.mixin;

import dev.pantry.client.PunchyCompat;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "punchy.config.PunchyConfig", remap = false)
public abstract class PunchyCompatMixin {
    /**
     * While PunchyCompat.ownsUse reports the player, isHandBlacklisted answers true for either
     * hand without running its body; otherwise the original result stands.
     */
    @Inject(method = "isHandBlacklisted", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void pantry$yieldDuringUse(Player player, InteractionHand hand,
                                              CallbackInfoReturnable<Boolean> result) {
        if (PunchyCompat.ownsUse(player)) {
            result.setReturnValue(true);
        }
    }
}
