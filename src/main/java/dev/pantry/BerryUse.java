/*
 * Retimes sweet and glow berry eating for players accepted by EatingModes.custom, with one bite
 * per berry. The start handler stretches use to a length built from a hand-transfer lead-in, one
 * CYCLE per extra berry and a final MOUTH segment. The tick handler recomputes that same length
 * every tick to recover elapsed time, so duration and tick must stay in step. Each bite emits
 * particles through BiteParticles and plays an eating sound.
 */
package dev.pantry;

import dev.norneria.core.Timeline;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

@EventBusSubscriber(modid = "pantry")
public final class BerryUse {
    public static final int TRANSFER = 12, CYCLE = 32, PLUCK = 10, MOUTH = 23;

    public static boolean isBerry(ItemStack s) {
        return s.is(Items.SWEET_BERRIES) || s.is(Items.GLOW_BERRIES);
    }

    public static int count(ItemStack s) {
        return s.is(Items.SWEET_BERRIES) ? 3 : 2;
    }

    public static int transfer(InteractionHand h) {
        return h == InteractionHand.MAIN_HAND ? TRANSFER : 0;
    }

    public static int duration(ItemStack s, InteractionHand h) {
        // Sweet berries in the main hand take 12 + 2*32 + 23 = 99 ticks, and glow berries in the
        // off hand take 0 + 32 + 23 = 55.
        return transfer(h) + (count(s) - 1) * CYCLE + MOUTH;
    }

    public static int picked(ItemStack s, float t) {
        return Timeline.cyclicStage(t, PLUCK, CYCLE, count(s));
    }

    @SubscribeEvent
    public static void start(LivingEntityUseItemEvent.Start e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (e.getEntity() instanceof Player && isBerry(e.getItem())) e.setDuration(duration(e.getItem(), e.getHand()));
    }

    @SubscribeEvent
    public static void tick(LivingEntityUseItemEvent.Tick e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (isBerry(e.getItem()) && FastFoodFeedback.handle(e)) return;
        if (UrgentUse.replay(e, BerryUse::tick)) return;
        if (e.getEntity() instanceof Player p && isBerry(e.getItem())) {
            // t counts ticks since the transfer lead-in ended and is negative during it. For sweet
            // berries in the main hand t runs -12..86: mouth slots 23 and 55 give two bites and
            // the final tick at 86 gives the third. Glow berries in the off hand bite at 23 and
            // then at 54.
            int t = duration(e.getItem(), p.getUsedItemHand()) - e.getDuration() - transfer(p.getUsedItemHand());
            // the last tick of use always gets a bite, besides the regular mouth slot of each cycle
            boolean finalBite = e.getDuration() == 1;
            if (t >= 0 && (finalBite || t % CYCLE == MOUTH)) {
                BiteParticles.burst(p, e.getItem());
                // The client plays the sound only for the local player, and the server passes that
                // player to playSound, so the sound is not heard twice.
                if (p.level().isClientSide) {
                    if (p.isLocalPlayer()) {
                        p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 0.45f, 1.05f, false);
                    }
                } else {
                    p.level().playSound(p, p.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 0.45f, 1.05f);
                }
            }
        }
    }
}
