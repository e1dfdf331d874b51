/*
 * For players in the custom eating mode, stretches use of apples, carrots, beetroot and their
 * golden variants to 62 ticks. It gives three bite effects at elapsed ticks 20, 38 and 56.
 * animationTime maps these use ticks onto an animation timeline whose keyframes 24, 50 and 76 are
 * the marks counted by bites(), so each sound lines up with a visual bite.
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

/** Three-bite crunch timing for apples, carrots and beetroot. */
@EventBusSubscriber(modid = "pantry")
public final class CrunchUse {
    public static final int DURATION = 62;

    public static boolean isCarrot(ItemStack s) { return s.is(Items.CARROT) || s.is(Items.GOLDEN_CARROT) || s.is(Items.BEETROOT); }
    public static boolean isCrunch(ItemStack s) { return isCarrot(s) || s.is(Items.APPLE) || s.is(Items.GOLDEN_APPLE) || s.is(Items.ENCHANTED_GOLDEN_APPLE); }

    public static int duration(ItemStack s) { return DURATION; }
    public static int first(ItemStack s) { return 20; }
    public static int interval(ItemStack s) { return 18; }
    public static float animationTime(ItemStack s, float t) {
        // The mapping is piecewise linear: ticks 0–20 map to 0–24 and ticks 20–56 map to 24–76.
        // After that the timeline advances 4 per tick. For example, t = 38 gives 24 + 18·26/18 =
        // 50, the second bite.
        return t < 20F ? t * 24F / 20F
                : t <= 56F ? 24F + (t - 20F) * 26F / 18F
                : 76F + (t - 56F) * 4F;
    }
    public static int bites(float t) { return Timeline.completed(t, 24, 50, 76); }

    @SubscribeEvent public static void start(LivingEntityUseItemEvent.Start e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (e.getEntity() instanceof Player && isCrunch(e.getItem())) e.setDuration(duration(e.getItem()));
    }

    @SubscribeEvent public static void tick(LivingEntityUseItemEvent.Tick e) {
        if (!EatingModes.custom(e.getEntity())) return;
        // UrgentUse.replay may run this same handler on the event itself, and then it reports that
        // the tick is done.
        if (UrgentUse.replay(e, CrunchUse::tick)) return;
        if (!(e.getEntity() instanceof Player p) || !isCrunch(e.getItem())) return;
        int t = duration(e.getItem()) - e.getDuration();
        int f = first(e.getItem()), g = interval(e.getItem());
        // Only the exact ticks 20, 38 and 56 give a bite. A tick skipped by a jump in duration
        // gives no effect.
        if (t != f && t != f + g && t != f + g * 2) return;
        BiteParticles.burst(p, e.getItem());
        // The client plays the sound only for its own local player. The server call passes the
        // player, which leaves that player out, so the eater does not hear it twice.
        if (p.level().isClientSide) { if (p.isLocalPlayer()) p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, .65F, 1, false); }
        else p.level().playSound(p, p.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, .65F, 1);
    }
}
