/*
 * Gives every living entity two synced integers: an eating-preference code and a packed clock that
 * can shorten item use for players in custom eating mode. startUsingItem builds the clock and may
 * cut useItemRemaining. The server publishes the clock through entity data, while the client keeps
 * it as a local prediction until the synced value arrives in onSyncedDataUpdated, which recomputes
 * the remaining ticks. baseTick records the tick of the latest health drop and resets everything
 * on death, and stopUsingItem clears the clock.
 */
package dev.pantry.mixin;

import dev.pantry.EatingModes;
import dev.pantry.EatingState;
import dev.pantry.UrgentState;
import dev.pantry.UrgentUse;
import dev.norneria.core.EatingPreferences;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LivingEntity.class, priority = 900)
public abstract class UrgentUseMixin implements UrgentState, EatingState {
    /**
     * Defined on LivingEntity so every subclass shares the id; it is registered, starting at 0, in
     * pantry$define.
     */
    @Unique private static final EntityDataAccessor<Integer> PANTRY_PREFERENCES =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.INT);

    @Override public int pantry$preferences() {
        return ((LivingEntity) (Object) this).getEntityData().get(PANTRY_PREFERENCES);
    }

    /**
     * A code that fails validNetworkCode is ignored and the previous value is kept.
     */
    @Override public void pantry$preferences(int code) {
        if (EatingPreferences.validNetworkCode(code)) {
            ((LivingEntity) (Object) this).getEntityData().set(PANTRY_PREFERENCES, code);
        }
    }

    /**
     * Packed urgent clock; 0 means no clock is active.
     */
    @Unique private static final EntityDataAccessor<Integer> PANTRY_URGENT =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.INT);
    @Shadow private int useItemRemaining;
    /**
     * NaN makes the first health comparison false, so the first tick never counts as damage.
     */
    @Unique private float pantry$previousHealth = Float.NaN;
    /**
     * Tick of the latest health drop; both start and reset use -10000.
     */
    @Unique private int pantry$lastDamage = -10000;
    /**
     * Masked to 15 bits when packed, so repeated uses with identical durations still produce
     * distinct clocks.
     */
    @Unique private int pantry$serial;
    /**
     * Last clock applied to useItemRemaining on this side; lets pantry$sync skip re-applying the
     * same value.
     */
    @Unique private int pantry$applied;
    /**
     * Client-side local clock, used until the synced one arrives; 0 means none.
     */
    @Unique private int pantry$prediction;
    @Unique private boolean pantry$alreadyUsing;
    /**
     * tickCount at the start of use, used to subtract the ticks elapsed before a late sync.
     */
    @Unique private int pantry$started;

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void pantry$define(SynchedEntityData.Builder builder, CallbackInfo ci) {
        builder.define(PANTRY_URGENT, 0);
        builder.define(PANTRY_PREFERENCES, 0);
    }

    @Inject(method = "baseTick", at = @At("TAIL"))
    private void pantry$damage(CallbackInfo ci) {
        LivingEntity p = (LivingEntity) (Object) this;
        // On death the use is stopped and all tracking state is reset, so no clock or damage tick
        // carries over.
        if (!p.isAlive()) {
            p.stopUsingItem();
            pantry$prediction = pantry$applied = 0;
            pantry$alreadyUsing = false;
            pantry$lastDamage = -10000;
            pantry$previousHealth = Float.NaN;
            return;
        }
        // Only a strict drop since the previous tick counts; healing or equal health leaves the
        // tick unchanged.
        if (p.getHealth() < pantry$previousHealth) {
            pantry$lastDamage = p.tickCount;
        }
        pantry$previousHealth = p.getHealth();
    }

    @Override public int pantry$lastDamageTick() { return pantry$lastDamage; }

    @Override public int pantry$urgentClock() {
        LivingEntity p = (LivingEntity) (Object) this;
        int synced = p.getEntityData().get(PANTRY_URGENT);
        // The client prefers its own prediction until a sync zeroes it.
        return p.level().isClientSide && pantry$prediction != 0 ? pantry$prediction : synced;
    }

    @Inject(method = "startUsingItem", at = @At("HEAD"))
    private void pantry$beforeStart(InteractionHand hand, CallbackInfo ci) {
        // Captured before the vanilla body runs, so the TAIL handler can ignore calls made while
        // an item was already in use.
        pantry$alreadyUsing = ((LivingEntity) (Object) this).isUsingItem();
    }

    @Inject(method = "startUsingItem", at = @At("TAIL"))
    private void pantry$start(InteractionHand hand, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;
        if (!(entity instanceof Player p) || !EatingModes.custom(p) ||
                p.getUseItem().isEmpty() || pantry$alreadyUsing) {
            return;
        }
        pantry$started = p.tickCount;
        // A target of 0 clears both the local and the synced clock, and no shortening happens.
        int target = UrgentUse.target(p.getUseItem());
        if (target == 0) {
            pantry$prediction = pantry$applied = 0;
            if (!p.level().isClientSide) {
                p.getEntityData().set(PANTRY_URGENT, 0);
            }
            return;
        }
        // useItemRemaining already holds the vanilla duration here, and min keeps the shortened
        // value from ever exceeding it. For example, target 16, remaining 32 and serial 3 give
        // shortened 16 and clock (3<<16)|(32<<7)|16 = 200720. The low field has 7 bits, so only
        // values up to 127 pack cleanly; the full duration is capped at 511 for its 9 bits.
        int shortened = target > 0 && EatingModes.preferences(p).fast(UrgentUse.danger(p)) ?
                Math.min(target, useItemRemaining) : 0;
        // Packed clock: serial in the high bits, full duration in bits 7-15, shortened duration in the low 7 bits.
        int clock = ((++pantry$serial & 0x7fff) << 16) | (Math.min(511, useItemRemaining) << 7) | shortened;
        // The client keeps a prediction, while the server writes synced data that then reaches
        // clients.
        if (p.level().isClientSide) {
            pantry$prediction = clock;
        } else {
            p.getEntityData().set(PANTRY_URGENT, clock);
        }
        // A shortened value of 0 leaves the vanilla duration in place.
        if (shortened > 0) {
            useItemRemaining = shortened;
        }
        pantry$applied = clock;
    }

    @Inject(method = "onSyncedDataUpdated", at = @At("TAIL"))
    private void pantry$sync(EntityDataAccessor<?> key, CallbackInfo ci) {
        LivingEntity p = (LivingEntity) (Object) this;
        // Only clients that are mid-use react.
        if (!p.level().isClientSide || !p.isUsingItem()) {
            return;
        }
        int clock = p.getEntityData().get(PANTRY_URGENT);
        // A change to PANTRY_URGENT itself always re-applies; an update to any other key
        // re-applies only if the clock differs from the one last applied.
        if (clock != 0 && (clock != pantry$applied || key.equals(PANTRY_URGENT))) {
            // Prefer the shortened duration; fall back to the full one, minus ticks already elapsed.
            int total = (clock & 0x7f) > 0 ? clock & 0x7f : (clock >>> 7) & 0x1ff;
            // For example, with shortened 16, start tick 100 and current tick 103, the remaining
            // time is 13. It never drops below 1, so this path never ends the use by itself.
            useItemRemaining = Math.max(1, total - Math.max(0, p.tickCount - pantry$started));
            // The server's clock replaces the local prediction.
            pantry$prediction = 0;
            pantry$applied = clock;
        }
    }

    @Inject(method = "stopUsingItem", at = @At("TAIL"))
    private void pantry$stop(CallbackInfo ci) {
        LivingEntity p = (LivingEntity) (Object) this;
        // Both sides drop their local copies, but only the server clears the synced value, which
        // clients then receive.
        pantry$prediction = pantry$applied = 0;
        if (!p.level().isClientSide) {
            p.getEntityData().set(PANTRY_URGENT, 0);
        }
    }
}
