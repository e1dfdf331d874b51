/*
 * Reworks eating of potatoes, baked and poisonous potatoes and chorus fruit for players when
 * EatingModes.custom allows it. start stretches the use time to a preparation delay plus 62 ticks.
 * tick then plays bite sounds and particles at three marks after preparation. During preparation,
 * baked and poisonous kinds also get breath sounds.
 */
package dev.pantry;

import dev.norneria.core.Timeline;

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
public final class PotatoUse {
    public static boolean isPotato(ItemStack stack) {
        return stack.is(Items.POTATO) || stack.is(Items.BAKED_POTATO)
                || stack.is(Items.POISONOUS_POTATO) || stack.is(Items.CHORUS_FRUIT);
    }

    public static int preparation(ItemStack stack) {
        // Ticks before the bite timeline begins: 48 for baked, 100 for poisonous and 0 otherwise,
        // giving totals of 110, 162 and 62.
        return stack.is(Items.BAKED_POTATO) ? 48 : stack.is(Items.POISONOUS_POTATO) ? 100 : 0;
    }

    public static int duration(ItemStack stack) {
        return preparation(stack) + 62;
    }

    public static int bites(ItemStack stack, float use) {
        // Shifts use time back by the preparation, so marks 20, 38 and 56 count from its end.
        return Timeline.completed(use - preparation(stack), 20, 38, 56);
    }

    @SubscribeEvent
    public static void start(LivingEntityUseItemEvent.Start e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (e.getEntity() instanceof Player && isPotato(e.getItem())) e.setDuration(duration(e.getItem()));
    }

    @SubscribeEvent
    public static void tick(LivingEntityUseItemEvent.Tick e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (UrgentUse.replay(e, PotatoUse::tick)) return;
        if (!(e.getEntity() instanceof Player p) || !isPotato(e.getItem())) return;
        var s = e.getItem();
        // Remaining duration counts down, so t is ticks elapsed. A baked potato with 42 ticks left
        // gives t = 68 and b = 20, the first bite.
        int t = duration(s) - e.getDuration();
        int b = t - preparation(s);
        SoundEvent sound = null;
        float volume = 0.65F;
        float pitch = 1.0F;
        if (b == 20 || b == 38 || b == 56) {
            sound = SoundEvents.GENERIC_EAT;
        } else if (s.is(Items.BAKED_POTATO) && (t == 16 || t == 32)) {
            sound = SoundEvents.PLAYER_BREATH;
            volume = 0.42F;
            pitch = 1.35F;
        } else if (s.is(Items.POISONOUS_POTATO) && t == 64) {
            sound = SoundEvents.PLAYER_BREATH;
            volume = 0.52F;
            pitch = 0.60F;
        }
        if (sound == null) return;
        if (sound == SoundEvents.GENERIC_EAT) BiteParticles.burst(p, s);
        if (p.level().isClientSide) { if (p.isLocalPlayer()) p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), sound, SoundSource.PLAYERS, volume, pitch, false); }
        else p.level().playSound(p, p.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
    }
}
