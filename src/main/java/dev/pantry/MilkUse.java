/*
 * Sets drinking a milk bucket to DURATION ticks for players in the custom eating mode. At elapsed
 * ticks 22, 40 and 58 it plays a low-pitched drinking sound, with no particles.
 */
package dev.pantry;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

@EventBusSubscriber(modid = Pantry.ID)
public final class MilkUse {
    public static final int DURATION = 88;

    @SubscribeEvent
    public static void start(LivingEntityUseItemEvent.Start e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (e.getEntity() instanceof Player && e.getItem().is(Items.MILK_BUCKET)) {
            e.setDuration(DURATION);
        }
    }

    @SubscribeEvent
    public static void tick(LivingEntityUseItemEvent.Tick e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (UrgentUse.replay(e, MilkUse::tick)) return;
        if (!(e.getEntity() instanceof Player p) || !e.getItem().is(Items.MILK_BUCKET)) return;
        // Remaining ticks become elapsed ones, so 66 left gives t = 88 - 66 = 22, the first gulp.
        int t = DURATION - e.getDuration();
        if (t != 22 && t != 40 && t != 58) return;
        // The server playback leaves out the player passed in, so the client branch lets the
        // drinker hear it locally, and the isLocalPlayer test keeps other players' copies silent.
        if (!p.level().isClientSide) {
            p.level().playSound(p, p.blockPosition(), SoundEvents.GENERIC_DRINK,
                SoundSource.PLAYERS, 0.5F, 0.78F);
        } else if (p.isLocalPlayer()) {
            p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), SoundEvents.GENERIC_DRINK,
                SoundSource.PLAYERS, 0.5F, 0.78F, false);
        }
    }
}
