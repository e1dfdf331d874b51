/*
 * Reshapes drinking of potions, honey bottles and ominous bottles for players accepted by
 * EatingModes.custom, with sounds scheduled on a fixed 82-tick cue timeline. The start handler
 * sets the use length, 100 for honey and 82 for the rest. The tick handler maps each live tick
 * onto the timeline and fires a pour cue, sip cues and a closing click. Cues play only on the
 * local player's client and on the server.
 */
package dev.pantry;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

@EventBusSubscriber(modid = "pantry")
public final class BottleUse {
    public static final int DURATION = 82, FIRST_SIP = 26, LAST_SIP = 68, SIP_INTERVAL = 12;

    public static boolean isSipTick(int elapsed) {
        // With the default constants, sips fall at 26, 38, 50 and 62, because 74 is past LAST_SIP.
        return elapsed >= FIRST_SIP && elapsed <= LAST_SIP && (elapsed - FIRST_SIP) % SIP_INTERVAL == 0;
    }

    public static boolean isDrink(ItemStack stack) {
        return stack.is(Items.POTION) || stack.is(Items.HONEY_BOTTLE) || stack.is(Items.OMINOUS_BOTTLE);
    }

    public static boolean isSipTick(ItemStack stack, int elapsed) {
        return stack.is(Items.HONEY_BOTTLE)
                ? elapsed == 28 || elapsed == 43 || elapsed == 58
                : isSipTick(elapsed);
    }

    public static int duration(ItemStack stack) {
        return stack.is(Items.HONEY_BOTTLE) ? 100 : DURATION;
    }

    public static int color(ItemStack stack) {
        if (stack.is(Items.HONEY_BOTTLE)) return 0xd98a15;
        if (stack.is(Items.OMINOUS_BOTTLE)) return 0x322944;
        // Potions take their contents colour with the alpha byte masked off, and a stack without
        // contents falls back to PotionContents.EMPTY.
        return stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).getColor() & 0x00ffffff;
    }

    @SubscribeEvent
    public static void start(LivingEntityUseItemEvent.Start event) {
        if (!EatingModes.custom(event.getEntity())) return;
        if (event.getEntity() instanceof Player && isDrink(event.getItem())) event.setDuration(duration(event.getItem()));
    }

    @SubscribeEvent
    public static void tick(LivingEntityUseItemEvent.Tick event) {
        if (!EatingModes.custom(event.getEntity())) return;
        if (UrgentUse.replay(event, BottleUse::tick)) return;
        LivingEntity user = event.getEntity();
        if (user instanceof Player player && isDrink(event.getItem())) {
            if (user.level().isClientSide && !player.isLocalPlayer()) return;
            int duration = duration(event.getItem());
            int realElapsed = duration - event.getDuration();
            // scale the live tick onto the 82-tick cue timeline
            int elapsed = (int) Math.floor(realElapsed * 82.0 / duration);
            // Comparing with the previous tick's scaled value fires each cue tick exactly once
            // even when the duration is not 82. For honey, real tick 34 maps to 27 and real tick
            // 35 maps to 28, so the first honey sip plays at real tick 35. When the duration is 82
            // the scaling leaves ticks unchanged.
            int previous = (int) Math.floor((realElapsed - 1) * 82.0 / duration);
            if (elapsed == previous) return;
            boolean sip = isSipTick(event.getItem(), elapsed);
            SoundEvent sound = sip
                    ? (event.getItem().is(Items.HONEY_BOTTLE) ? SoundEvents.HONEY_DRINK : SoundEvents.GENERIC_DRINK)
                    : elapsed == 7 ? SoundEvents.BOTTLE_FILL
                    : elapsed == 80 && !event.getItem().is(Items.OMINOUS_BOTTLE) ? SoundEvents.WOODEN_BUTTON_CLICK_ON : null;
            if (sound == null) return;
            // Sips are lower and louder than the pour at 7 and the click at 80; ominous bottles
            // skip the click.
            float pitch = sip ? 0.78f : 1.4f;
            float volume = sip ? 0.5f : 0.3f;
            if (user.level().isClientSide) {
                user.level().playLocalSound(user.getX(), user.getY(), user.getZ(), sound, SoundSource.PLAYERS, volume, pitch, false);
            } else {
                user.level().playSound(player, user.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
            }
        }
    }
}
