/*
 * Lengthens fish eating for players in the custom eating mode and marks three bites on it. The
 * Start handler swaps in the longer duration. The Tick handler turns the remaining-tick count into
 * elapsed ticks and fires particles and an eating sound at fixed marks. bites and pufferBites pass
 * those same marks to Timeline.completed for counting from an elapsed total.
 */
package dev.pantry;

import dev.norneria.core.Timeline;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

@EventBusSubscriber(modid = Pantry.ID)
public final class FishUse {
    public static final int DURATION = 136;

    public static boolean isFish(ItemStack s) {
        return s.is(Items.COD) || s.is(Items.COOKED_COD)
            || s.is(Items.SALMON) || s.is(Items.COOKED_SALMON)
            || s.is(Items.TROPICAL_FISH) || s.is(Items.PUFFERFISH);
    }

    public static int duration(ItemStack s) {
        // A pufferfish gets 136 + 30 = 166 ticks and its marks move to 34, 68 and 102, while every
        // other fish gets 136.
        return s.is(Items.PUFFERFISH) ? DURATION + 30 : DURATION;
    }

    public static int pufferBites(float total) {
        return Timeline.completed(total, 34, 68, 102);
    }

    public static int bites(float total) {
        return Timeline.completed(total, 30, 58, 86);
    }

    @SubscribeEvent
    public static void start(LivingEntityUseItemEvent.Start e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (e.getEntity() instanceof Player && isFish(e.getItem())) {
            e.setDuration(duration(e.getItem()));
        }
    }

    @SubscribeEvent
    public static void tick(LivingEntityUseItemEvent.Tick e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (!(e.getEntity() instanceof Player p) || !isFish(e.getItem())) return;
        // getDuration is what remains, so a cod with 106 ticks left gives t = 136 - 106 = 30, its
        // first bite.
        int t = duration(e.getItem()) - e.getDuration();
        boolean puff = e.getItem().is(Items.PUFFERFISH);
        if (UrgentUse.active(p)) {
            // During an urgent use, only the tick where UrgentUse.total minus the remaining ticks
            // equals 16 gets past here, and t becomes the fish's last mark: 102 for a pufferfish,
            // 86 for the others.
            if (UrgentUse.total(p) - e.getDuration() != 16) return;
            t = puff ? 102 : 86;
        }
        if (puff ? (t != 34 && t != 68 && t != 102) : (t != 30 && t != 58 && t != 86)) return;
        BiteParticles.burst(p, e.getItem());
        if (!p.level().isClientSide) {
            p.level().playSound(p, p.blockPosition(), SoundEvents.GENERIC_EAT,
                SoundSource.PLAYERS, 0.65F, 0.85F);
        } else if (p.isLocalPlayer()) {
            p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), SoundEvents.GENERIC_EAT,
                SoundSource.PLAYERS, 0.65F, 0.85F, false);
        }
    }
}
