/*
 * Gives raw and cooked beef, porkchop and mutton one shared 102-tick eating time for players under
 * the custom eating mode. It plays tear and chew sounds at fixed elapsed ticks. The stage, bite
 * and mouthPiece helpers forward use time to RawMeatTimeline. FastFoodFeedback.handle and
 * UrgentUse.replay can end the tick before the sounds.
 */
package dev.pantry;

import dev.norneria.core.RawMeatTimeline;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

@EventBusSubscriber(modid = "pantry")
public final class RawMeatUse {
    public static final int DURATION = 102;

    public static boolean isRawMeat(ItemStack s) {
        return s.is(Items.BEEF) || s.is(Items.PORKCHOP) || s.is(Items.MUTTON);
    }
    public static boolean isCooked(ItemStack s) {
        return s.is(Items.COOKED_BEEF) || s.is(Items.COOKED_PORKCHOP) || s.is(Items.COOKED_MUTTON);
    }
    public static boolean isMeat(ItemStack s) { return isRawMeat(s) || isCooked(s); }
    public static boolean isMutton(ItemStack s) { return s.is(Items.MUTTON) || s.is(Items.COOKED_MUTTON); }
    public static int stage(float use) { return RawMeatTimeline.stage(use); }
    public static int bite(float use) { return RawMeatTimeline.bite(use); }
    public static int mouthPiece(float use) { return RawMeatTimeline.mouthPiece(use); }

    @SubscribeEvent public static void start(LivingEntityUseItemEvent.Start e) {
        if (!EatingModes.custom(e.getEntity())) return;
        // isMeat covers cooked cuts too, so they share the raw timing.
        if (e.getEntity() instanceof Player && isMeat(e.getItem())) e.setDuration(DURATION);
    }

    @SubscribeEvent public static void tick(LivingEntityUseItemEvent.Tick e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (isMeat(e.getItem()) && FastFoodFeedback.handle(e)) return;
        if (UrgentUse.replay(e, RawMeatUse::tick)) return;
        if (!(e.getEntity() instanceof Player p) || !isMeat(e.getItem())) return;
        int used = DURATION - e.getDuration();
        // Marks count elapsed ticks directly, with no timeline mapping: tears at 32 and 78, chews
        // at 60, 82 and 94.
        boolean chew = used == 60 || used == 82 || used == 94;
        boolean tear = used == 32 || used == 78;
        if (!chew && !tear) return;
        if (chew) {
            BiteParticles.burst(p, e.getItem());
        }
        SoundEvent sound = SoundEvents.GENERIC_EAT;
        float volume = tear ? 0.55F : 0.65F;
        // Tears are quieter and deepest at 0.62; the chew at 60 uses 0.85 and later chews 1.05.
        // Example: 42 ticks left gives used = 60.
        float pitch = tear ? 0.62F : used == 60 ? 0.85F : 1.05F;
        if (p.level().isClientSide) { if (p.isLocalPlayer()) p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), sound, SoundSource.PLAYERS, volume, pitch, false); }
        else p.level().playSound(p, p.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
    }
}
