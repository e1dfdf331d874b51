/*
 * Gives bread a 90-tick eat for players accepted by EatingModes.custom. The tick handler turns the
 * remaining duration into elapsed ticks and plays a tearing sound at tick 26. At tick 62 and on
 * the last tick it emits bite particles and an eating sound. While UrgentUse reports urgent use,
 * it measures against UrgentUse.total instead and remaps its two chosen ticks onto the bite path.
 */
package dev.pantry;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

@EventBusSubscriber(modid = "pantry")
public final class BreadUse {
    private BreadUse() {}

    public static final int DURATION = 90;
    // tick of the loaf-splitting sound
    public static final int SPLIT = 26;
    public static final int FIRST_MOUTH = 62;
    public static final int SECOND_MOUTH = 89;
    public static final double THROW_CHANCE = 0.30;

    public static boolean isBread(ItemStack stack) {
        return stack.is(Items.BREAD);
    }

    @SubscribeEvent
    public static void start(LivingEntityUseItemEvent.Start event) {
        if (!EatingModes.custom(event.getEntity())) return;
        if (event.getEntity() instanceof Player && isBread(event.getItem())) event.setDuration(DURATION);
    }

    @SubscribeEvent
    public static void tick(LivingEntityUseItemEvent.Tick event) {
        if (!EatingModes.custom(event.getEntity())) return;
        if (event.getEntity() instanceof Player player && isBread(event.getItem())) {
            int elapsed = DURATION - event.getDuration();
            if (UrgentUse.active(player)) {
                // in urgent use only ticks 12 and 23 of the shortened use bite
                int r = UrgentUse.total(player) - event.getDuration();
                if (r != 12 && r != 23) return;
                // Forcing FIRST_MOUTH skips the split sound and passes the bite check below. Every
                // other urgent tick, the last one included, has already returned.
                elapsed = FIRST_MOUTH;
            }
            if (elapsed == SPLIT) {
                // The client plays only for the local player, and the server broadcasts with that
                // player passed as source.
                if (player.level().isClientSide) {
                    if (player.isLocalPlayer()) {
                        player.level().playLocalSound(player.getX(), player.getY(), player.getZ(), SoundEvents.WOOL_BREAK, SoundSource.PLAYERS, 0.55f, 0.78f, false);
                    }
                } else {
                    player.level().playSound(player, player.blockPosition(), SoundEvents.WOOL_BREAK, SoundSource.PLAYERS, 0.55f, 0.78f);
                }
                return;
            }
            // Outside urgent use the last tick (remaining 1) is elapsed 89, so a normal eat gives
            // exactly two bites, at 62 and 89.
            if (elapsed != FIRST_MOUTH && event.getDuration() != 1) return;
            BiteParticles.burst(player, event.getItem());
            if (player.level().isClientSide) {
                if (player.isLocalPlayer()) {
                    player.level().playLocalSound(player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 0.65f, 1.0f, false);
                }
            } else {
                player.level().playSound(player, player.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 0.65f, 1.0f);
            }
        }
    }
}
