/*
 * Adds bite feedback to eating dried kelp in the custom eating mode without changing its duration:
 * particles and a higher-pitched eating sound fire 6 and 14 ticks into the use.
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

@EventBusSubscriber(modid = Pantry.ID)
public final class KelpUse {
    public static final int DURATION = 16;

    public static boolean isKelp(ItemStack s) {
        return s.is(Items.DRIED_KELP);
    }

    /**
     * Maps an elapsed total onto the same marks that tick uses, so a total of 10 gives 1 and
     * anything from 14 up gives 2.
     */
    public static int stage(float total) {
        return total < 6 ? 0 : (total < 14 ? 1 : 2);
    }

    @SubscribeEvent
    public static void tick(LivingEntityUseItemEvent.Tick e) {
        if (!EatingModes.custom(e.getEntity())) return;
        if (!(e.getEntity() instanceof Player p) || !isKelp(e.getItem())) return;
        // There is no Start handler here, so DURATION has to equal the item's own use time for t
        // to count elapsed ticks.
        int t = DURATION - e.getDuration();
        if (t != 6 && t != 14) return;
        BiteParticles.burst(p, e.getItem());
        if (!p.level().isClientSide) {
            p.level().playSound(p, p.blockPosition(), SoundEvents.GENERIC_EAT,
                SoundSource.PLAYERS, 0.55F, 1.15F);
        } else if (p.isLocalPlayer()) {
            p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), SoundEvents.GENERIC_EAT,
                SoundSource.PLAYERS, 0.55F, 1.15F, false);
        }
    }
}
