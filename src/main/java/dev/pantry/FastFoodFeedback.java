/*
 * Gives bite or sip feedback for players in UrgentUse's active state who are eating berries,
 * poultry, raw meat other than mutton, stew or snacks. Elapsed time is measured from
 * UrgentUse.total rather than the item's normal duration. handle returns true for any of these
 * items, even on ticks with no effect, so the caller can skip its own handling. It returns false
 * for other items and players.
 */
package dev.pantry;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

public final class FastFoodFeedback {
    public static boolean handle(LivingEntityUseItemEvent.Tick e) {
        if (!(e.getEntity() instanceof Player p) || !UrgentUse.active(p)) return false;
        ItemStack s = e.getItem();
        boolean berries = BerryUse.isBerry(s), poultry = PoultryUse.isPoultry(s);
        boolean meat = RawMeatUse.isMeat(s) && !RawMeatUse.isMutton(s);
        boolean stew = StewUse.isStew(s), snack = SnackUse.isSnack(s);
        if (!berries && !poultry && !meat && !stew && !snack) return false;
        int t = UrgentUse.total(p) - e.getDuration();
        // The contact ticks are: stew 14 and 24, cookie 10 and 22, other snacks 11, 21 and 29,
        // meat 10, 19 and 24, and berries or poultry 20.
        boolean contact = !berries && !poultry
                ? stew ? t == 14 || t == 24
                : snack ? s.is(Items.COOKIE) ? t == 10 || t == 22
                : t == 11 || t == 21 || t == 29
                : t == 10 || t == 19 || t == 24
                : t == 20;
        if (contact) {
            // Stew records the sip with noteBite instead of particles and uses the honey-drink
            // sound. The client plays sound only for the local player, and the server leaves out
            // the eater.
            if (stew) UrgentUse.noteBite(p); else BiteParticles.burst(p, s);
            SoundEvent sound = stew ? SoundEvents.HONEY_DRINK : SoundEvents.GENERIC_EAT;
            if (p.level().isClientSide) {
                if (p.isLocalPlayer()) p.level().playLocalSound(p.getX(), p.getY(), p.getZ(), sound,
                        SoundSource.PLAYERS, .65F, 1F, false);
            } else p.level().playSound(p, p.blockPosition(), sound, SoundSource.PLAYERS, .65F, 1F);
        }
        return true;
    }
}
