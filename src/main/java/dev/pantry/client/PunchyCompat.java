/*
 * Reports whether the Punchy mod is loaded and, if it is, whether the player's current use belongs
 * to this mod's eating animations. LOADED is read once, when the class loads.
 */
package dev.pantry.client;

import dev.pantry.CanItem;
import dev.pantry.EatingModes;
import dev.pantry.EatingMovement;
import dev.pantry.RawMeatUse;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class PunchyCompat {
    private static final boolean SUPPORTED = true;
    private static final boolean LOADED = ModList.get().isLoaded("punchy");

    private PunchyCompat() {
    }

    public static boolean usesPunchyHold() {
        return LOADED;
    }

    public static boolean ownsUse(Player player) {
        // && binds tighter than ||, so the can check is a single term: a non-empty can counts and
        // an empty one does not.
        if (!LOADED || player == null || !EatingModes.custom(player) || !player.isUsingItem()) return false;
        ItemStack stack = player.getUseItem();
        return EatingMovement.isAnimatedConsumable(stack)
                || RawMeatUse.isMeat(stack)
                || stack.getItem() instanceof CanItem can && can.kind() != CanItem.Kind.EMPTY;
    }
}
