/*
 * Lengthens stew and soup use for players in the custom eating mode and plays scoop and broth
 * sounds at fixed ticks. start sets the duration from duration(hand). tick rebuilds the elapsed
 * ticks from that same formula minus the remaining count, so the two must agree. Under urgent use,
 * tick runs once per authored tick through UrgentUse.replay.
 */
package dev.pantry;

import net.minecraft.sounds.SoundEvent;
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
public final class StewUse {
    public static final int TRANSFER = 10;
    public static final int SCOOP = 32;
    /**
     * UrgentUse.authored treats the original duration minus this value as the transfer, so it must
     * match the base used here.
     */
    public static final int EATING = 150;

    public static boolean isStew(ItemStack s) {
        return s.is(Items.MUSHROOM_STEW) || s.is(Items.BEETROOT_SOUP)
                || s.is(Items.RABBIT_STEW) || s.is(Items.SUSPICIOUS_STEW);
    }

    // Eating from the main hand adds a short transfer delay before the first scoop.
    public static int duration(InteractionHand arm) {
        // The main hand gives 160 ticks and the off hand 150.
        return EATING + (arm == InteractionHand.MAIN_HAND ? TRANSFER : 0);
    }

    @SubscribeEvent
    public static void start(LivingEntityUseItemEvent.Start e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (!(e.getEntity() instanceof Player) || !isStew(e.getItem())) return;
        e.setDuration(duration(e.getHand()));
    }

    @SubscribeEvent
    public static void tick(LivingEntityUseItemEvent.Tick e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (!isStew(e.getItem())) return;
        if (FastFoodFeedback.handle(e)) return;
        // While urgent use is active, this calls tick again for each authored tick crossed and
        // returns true, so the real tick is not handled twice.
        if (UrgentUse.replay(e, StewUse::tick)) return;
        if (!(e.getEntity() instanceof Player player) || !isStew(e.getItem())) return;
        if (player.level().isClientSide && !player.isLocalPlayer()) return; // remote players hear the server's sound
        int elapsed = duration(player.getUsedItemHand()) - e.getDuration();
        // Subtracting the transfer lines both hands up: main hand with 128 ticks left gives
        // elapsed 32 and into 22, the first scoop.
        int into = elapsed - (player.getUsedItemHand() == InteractionHand.MAIN_HAND ? TRANSFER : 0);
        boolean scoop = into == 22 || into == 54 || into == 86;
        boolean broth = into == 110 || into == 132;
        if (!scoop && !broth) return;
        SoundEvent sound = broth ? SoundEvents.HONEY_DRINK : SoundEvents.GENERIC_EAT;
        if (scoop) BiteParticles.burst(player, e.getItem());
        if (player.level().isClientSide) player.level().playLocalSound(player.getX(), player.getY(), player.getZ(),
                sound, SoundSource.PLAYERS, 0.45F, broth ? 0.82F : 0.9F, false);
        else player.level().playSound(player, player.blockPosition(), sound, SoundSource.PLAYERS, 0.45F, broth ? 0.82F : 0.9F);
    }
}
