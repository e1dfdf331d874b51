/*
 * Times cookie and pumpkin pie eating for players under the custom eating mode. Cookies last 64
 * ticks and pies 98, with bites at fixed elapsed ticks that bites also reads through
 * Timeline.completed. tick skips non-snacks first, then lets FastFoodFeedback and UrgentUse take
 * over before playing a bite.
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

@EventBusSubscriber(modid = "pantry")
public final class SnackUse {
    private SnackUse() {}
    public static final int COOKIE_DURATION = 64, PIE_DURATION = 98;
    /**
     * Elapsed-tick marks for each bite, in increasing order; shared by bites and tick.
     */
    public static final int[] COOKIE_BITES = {22, 44, 63};
    public static final int[] PIE_BITES = {24, 44, 64, 84};

    public static boolean isSnack(ItemStack s) { return s.is(Items.COOKIE) || s.is(Items.PUMPKIN_PIE); }
    public static int duration(ItemStack s) { return s.is(Items.COOKIE) ? COOKIE_DURATION : PIE_DURATION; }
    public static int bites(ItemStack s, float use) {
        return Timeline.completed(use, s.is(Items.COOKIE) ? COOKIE_BITES : PIE_BITES);
    }

    @SubscribeEvent public static void start(LivingEntityUseItemEvent.Start e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (e.getEntity() instanceof Player && isSnack(e.getItem())) e.setDuration(duration(e.getItem()));
    }

    @SubscribeEvent public static void tick(LivingEntityUseItemEvent.Tick e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (!isSnack(e.getItem())) return;
        if (FastFoodFeedback.handle(e)) return;
        if (UrgentUse.replay(e, SnackUse::tick)) return;
        if (!(e.getEntity() instanceof Player p) || !isSnack(e.getItem())) return;
        ItemStack s = e.getItem();
        int t = duration(s) - e.getDuration(), b = -1;
        int[] marks = s.is(Items.COOKIE) ? COOKIE_BITES : PIE_BITES;
        // b is the index of the matching mark, and the last mark also fires on the tick with one
        // remaining. For a cookie that is tick 63, its own mark. A pie fires at its mark 84 and
        // again at tick 97.
        for (int i = 0; i < marks.length; i++) if (t == marks[i] || i == marks.length - 1 && e.getDuration() == 1) b = i;
        if (b < 0) return;
        BiteParticles.burst(p, s);
        // Random pitch spreads cookie bites over 0.88 to 1.12 and pie bites over 0.92 to 1.04.
        float pitch = s.is(Items.COOKIE) ? 0.88F + p.getRandom().nextFloat() * 0.24F : 0.92F + p.getRandom().nextFloat() * 0.12F;
        if (p.level().isClientSide) { if (p.isLocalPlayer()) p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 0.62F, pitch, false); }
        else p.level().playSound(p, p.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 0.62F, pitch);
    }
}
