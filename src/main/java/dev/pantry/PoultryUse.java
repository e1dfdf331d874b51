/*
 * Gives raw and cooked chicken and rabbit a fixed 190-tick eating time for players under the
 * custom eating mode. On matching use ticks it plays chew or tear sounds, with time mapped through
 * PoultryTimeline.authoredTime. FastFoodFeedback.handle or UrgentUse.replay returning true ends
 * the tick first.
 */
package dev.pantry;

import dev.norneria.core.PoultryTimeline;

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
public final class PoultryUse {
    public static final int DURATION = 190;

    public static boolean isPoultry(ItemStack s) {
        return s.is(Items.CHICKEN) || s.is(Items.COOKED_CHICKEN)
                || s.is(Items.RABBIT) || s.is(Items.COOKED_RABBIT);
    }
    public static boolean isCooked(ItemStack s) { return s.is(Items.COOKED_CHICKEN) || s.is(Items.COOKED_RABBIT); }
    public static int stage(float use) { return PoultryTimeline.stage(use); }

    @SubscribeEvent public static void start(LivingEntityUseItemEvent.Start e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (e.getEntity() instanceof Player && isPoultry(e.getItem())) e.setDuration(DURATION);
    }

    @SubscribeEvent public static void tick(LivingEntityUseItemEvent.Tick e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (isPoultry(e.getItem()) && FastFoodFeedback.handle(e)) return;
        if (UrgentUse.replay(e, PoultryUse::tick)) return;
        if (!(e.getEntity() instanceof Player p) || !isPoultry(e.getItem())) return;
        // Elapsed ticks, since the event's duration counts down from DURATION. authoredTime maps
        // them onto the marks below, truncated to whole ticks.
        int used = DURATION - e.getDuration();
        int t = (int) PoultryTimeline.authoredTime(used);
        boolean chew = t == 38 || t == 88 || t == 124 || t == 158;
        boolean tear = t == 24 || t == 74;
        // Chews also spawn bite particles; tears play the same eat sound at a lower pitch of 0.65.
        if (!chew && !tear) return;
        if (chew) BiteParticles.burst(p, e.getItem());
        SoundEvent sound = SoundEvents.GENERIC_EAT;
        float pitch = tear ? 0.65F : 1.0F;
        // The client plays the sound only for the local player; the server call passes that player
        // as the source.
        if (p.level().isClientSide) { if (p.isLocalPlayer()) p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), sound, SoundSource.PLAYERS, 0.65F, pitch, false); }
        else p.level().playSound(p, p.blockPosition(), sound, SoundSource.PLAYERS, 0.65F, pitch);
    }
}
