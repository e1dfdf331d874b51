/*
 * Alters the eating and drinking feedback of living entities for which EatingModes.custom returns
 * true; for all other entities both hooks leave vanilla behaviour untouched. The redirect inside
 * eat drops some of the sounds that eat plays. The head injection cancels triggerItemUseEffects
 * for players whose stack is a milk bucket, a drink or one of the listed food categories. The two
 * hooks test slightly different category lists, and they read the item from different places.
 */
package dev.pantry.mixin;

import dev.pantry.BerryUse;
import dev.pantry.BottleUse;
import dev.pantry.BreadUse;
import dev.pantry.CrunchUse;
import dev.pantry.EatingModes;
import dev.pantry.FishUse;
import dev.pantry.KelpUse;
import dev.pantry.MelonUse;
import dev.pantry.PotatoUse;
import dev.pantry.PoultryUse;
import dev.pantry.RawMeatUse;
import dev.pantry.SnackUse;
import dev.pantry.StewUse;
import dev.pantry.TaintedUse;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class BottleUseEffectsMixin {
    /**
     * Replaces every Level.playSound call with this signature inside eat, so the handler must play
     * the sound itself whenever it is to be heard.
     */
    @Redirect(
            method = "eat(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;" +
                    "Lnet/minecraft/world/food/FoodProperties;)" +
                    "Lnet/minecraft/world/item/ItemStack;",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;" +
                    "playSound(Lnet/minecraft/world/entity/player/Player;DDD" +
                    "Lnet/minecraft/sounds/SoundEvent;" +
                    "Lnet/minecraft/sounds/SoundSource;FF)V"))
    private void pantry$skipExtraHoneyGulp(Level level, Player excluded, double x, double y, double z,
            SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Entities outside custom mode get the original call with unchanged arguments.
        if (!EatingModes.custom((LivingEntity) (Object) this)) {
            level.playSound(excluded, x, y, z, sound, source, volume, pitch);
            return;
        }
        // Because && binds tighter than ||, HONEY_DRINK is dropped for any player whatever is in
        // hand, while GENERIC_EAT is dropped only when the player's current use item matches a
        // category. For example, a player finishing a stew loses GENERIC_EAT, but a zombie or a
        // non-matching item falls through to the call below.
        if ((Object) this instanceof Player player && (sound == SoundEvents.HONEY_DRINK || sound == SoundEvents.GENERIC_EAT &&
                (StewUse.isStew(player.getUseItem()) || FishUse.isFish(player.getUseItem()) ||
                        BerryUse.isBerry(player.getUseItem()) || CrunchUse.isCrunch(
                        player.getUseItem()) ||
                        MelonUse.isMelon(player.getUseItem()) ||
                        PotatoUse.isPotato(player.getUseItem()) ||
                        BreadUse.isBread(player.getUseItem()) ||
                        TaintedUse.isTainted(player.getUseItem()) ||
                        SnackUse.isSnack(player.getUseItem()) ||
                        RawMeatUse.isMeat(player.getUseItem()) ||
                        PoultryUse.isPoultry(player.getUseItem()) ||
                        KelpUse.isKelp(player.getUseItem())))) {
            // Returning without calling playSound is what silences the sound.
            return;
        }
        // Any other sound, or any non-player entity, is forwarded unchanged.
        level.playSound(excluded, x, y, z, sound, source, volume, pitch);
    }

    /**
     * Cancelling at HEAD skips the whole vanilla body for that tick.
     */
    @Inject(method = "triggerItemUseEffects", at = @At("HEAD"), cancellable = true)
    private void pantry$bottleSounds(ItemStack stack, int particles, CallbackInfo ci) {
        if (!EatingModes.custom((LivingEntity) (Object) this)) {
            return;
        }
        // Unlike the redirect, this tests the stack argument rather than getUseItem, and it also
        // covers milk buckets and BottleUse.isDrink. Non-players never cancel.
        if ((Object) this instanceof Player && (
                stack.is(Items.MILK_BUCKET) ||
                        BottleUse.isDrink(stack) || StewUse.isStew(stack) ||
                        FishUse.isFish(stack) || BerryUse.isBerry(stack) ||
                        CrunchUse.isCrunch(stack) || MelonUse.isMelon(stack) ||
                        PotatoUse.isPotato(stack) ||
                        BreadUse.isBread(stack) ||
                        TaintedUse.isTainted(stack) ||
                        SnackUse.isSnack(stack) ||
                        RawMeatUse.isMeat(stack) ||
                        PoultryUse.isPoultry(stack) || KelpUse.isKelp(stack)
        )) {
            ci.cancel();
        }
    }
}
