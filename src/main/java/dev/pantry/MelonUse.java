/*
 * Stretches eating a melon slice to DURATION ticks for players in the custom eating mode and marks
 * three bites, at elapsed ticks 22, 42 and 62, with particles and an eating sound. bites feeds
 * those marks to Timeline.completed so a bite count can be taken from an elapsed total.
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
public final class MelonUse {
    public static final int DURATION = 92;
    public static final double SPIT_CHANCE = 0.10;

    public static boolean isMelon(ItemStack s) {
        return s.is(Items.MELON_SLICE);
    }

    public static int bites(float total) {
        return Timeline.completed(total, 22, 42, 62);
    }

    @SubscribeEvent
    public static void start(LivingEntityUseItemEvent.Start e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (e.getEntity() instanceof Player && isMelon(e.getItem())) {
            e.setDuration(DURATION);
        }
    }

    @SubscribeEvent
    public static void tick(LivingEntityUseItemEvent.Tick e) {
        if (!EatingModes.custom(e.getEntity())) return;
        // When UrgentUse.replay returns true, this handler stops and leaves the event to it. The
        // handler is passed in as a method reference, and the check sits after the mode gate but
        // before the item test.
        if (UrgentUse.replay(e, MelonUse::tick)) return;
        if (!(e.getEntity() instanceof Player p) || !isMelon(e.getItem())) return;
        // For example, 50 ticks left gives t = 92 - 50 = 42, the second bite.
        int t = DURATION - e.getDuration();
        if (t != 22 && t != 42 && t != 62) return;
        BiteParticles.burst(p, e.getItem());
        if (!p.level().isClientSide) {
            p.level().playSound(p, p.blockPosition(), SoundEvents.GENERIC_EAT,
                SoundSource.PLAYERS, 0.65F, 0.95F);
        } else if (p.isLocalPlayer()) {
            p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), SoundEvents.GENERIC_EAT,
                SoundSource.PLAYERS, 0.65F, 0.95F, false);
        }
    }
}
