/*
 * Gives rotten flesh and spider eyes a use time of preparation plus eating, with a breath sound
 * during preparation and a bite sound at each bite. tick recomputes the full duration to find
 * elapsed ticks, so preparation must give the same answer it gave at start. bites gives the bite
 * count for any elapsed time, using the same thresholds as the sounds.
 */
package dev.pantry;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

// Rotten flesh and spider eyes: a hesitation precedes the first bite, unless the player is
// hungry enough to eat rotten flesh at once.
@EventBusSubscriber(modid = "pantry")
public final class TaintedUse {
    public static final int HESITATION = 100;
    /**
     * Rotten flesh skips the hesitation at food level 6 or below; spider eyes never skip it.
     */
    public static final int LOW_HUNGER = 6;

    private TaintedUse() {}

    public static boolean isTainted(ItemStack stack) {
        return stack.is(Items.ROTTEN_FLESH) || stack.is(Items.SPIDER_EYE);
    }

    public static int biteCount(ItemStack stack) {
        return stack.is(Items.ROTTEN_FLESH) ? 2 : 1;
    }

    public static int eatingDuration(ItemStack stack) {
        return stack.is(Items.ROTTEN_FLESH) ? 44 : 26;
    }

    public static int preparation(ItemStack stack, Player player) {
        // Under urgent use the preparation is the packed original minus the 44 eating ticks, so
        // the authored timeline lines up: original 144 gives 100.
        if (UrgentUse.active(player) && stack.is(Items.ROTTEN_FLESH))
            return UrgentUse.original(player) - 44;
        // Example: rotten flesh at food 6 lasts 0 + 44 ticks, and at food 7 it lasts 144; a spider
        // eye always lasts 126.
        return stack.is(Items.ROTTEN_FLESH)
                && player.getFoodData().getFoodLevel() <= LOW_HUNGER ? 0 : HESITATION;
    }

    public static int duration(ItemStack stack, Player player) {
        return preparation(stack, player) + eatingDuration(stack);
    }

    public static int bites(ItemStack stack, float elapsed, Player player) {
        float eat = elapsed - preparation(stack, player);
        // Bites fall 20 ticks into eating and, for rotten flesh, again at 38; with preparation 100
        // and elapsed 140, eat is 40 and gives 2.
        if (eat < 20.0F) return 0;
        return stack.is(Items.ROTTEN_FLESH) && eat >= 38.0F ? 2 : 1;
    }

    @SubscribeEvent
    public static void start(LivingEntityUseItemEvent.Start event) {
        if (!EatingModes.custom(event.getEntity())) return;
        if (!(event.getEntity() instanceof Player player) || !isTainted(event.getItem())) return;
        event.setDuration(duration(event.getItem(), player));
    }

    @SubscribeEvent
    public static void tick(LivingEntityUseItemEvent.Tick event) {
        if (!EatingModes.custom(event.getEntity())) return;
        if (UrgentUse.replay(event, TaintedUse::tick)) return;
        if (!(event.getEntity() instanceof Player player) || !isTainted(event.getItem())) return;
        ItemStack stack = event.getItem();
        int original = duration(stack, player);
        int elapsed = original - event.getDuration();
        int mouth = elapsed - preparation(stack, player);
        boolean biting = mouth == 20 || (stack.is(Items.ROTTEN_FLESH) && mouth == 38);
        // The breath plays once, at elapsed 64, and only if there is a hesitation to fill.
        SoundEvent sound = biting
                ? SoundEvents.GENERIC_EAT
                : preparation(stack, player) > 0 && elapsed == 64 ? SoundEvents.PLAYER_BREATH : null;
        if (sound == null) return;
        if (biting) BiteParticles.burst(player, stack);
        float volume = biting ? 0.65F : 0.52F;
        float pitch = biting ? 1.0F : 0.6F;
        // On a client, only the local player's own use plays the sound.
        if (player.level().isClientSide) {
            if (player.isLocalPlayer()) player.level().playLocalSound(player.getX(), player.getY(),
                    player.getZ(), sound, SoundSource.PLAYERS, volume, pitch, false);
        } else {
            player.level().playSound(player, player.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
        }
    }
}
