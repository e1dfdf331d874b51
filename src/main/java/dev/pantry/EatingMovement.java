/*
 * Gathers into one predicate every consumable that has a custom eating animation. Each use tick,
 * it clears sprinting for players in the custom mode who hold such an item.
 */
package dev.pantry;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/**
 * Stops sprinting while a player in the custom eating mode uses one of the
 * animated consumables.
 */
@EventBusSubscriber(modid = "pantry")
public final class EatingMovement {
    private EatingMovement() {}

    public static boolean isAnimatedConsumable(ItemStack stack) {
        return RawMeatUse.isMeat(stack)
                || PoultryUse.isPoultry(stack)
                || KelpUse.isKelp(stack)
                || FishUse.isFish(stack)
                || BerryUse.isBerry(stack)
                || CrunchUse.isCrunch(stack)
                || BreadUse.isBread(stack)
                || TaintedUse.isTainted(stack)
                || SnackUse.isSnack(stack)
                || MelonUse.isMelon(stack)
                || PotatoUse.isPotato(stack)
                || StewUse.isStew(stack)
                || BottleUse.isDrink(stack)
                || stack.is(Items.MILK_BUCKET)
                || (stack.getItem() instanceof CanItem can
                        && can.kind() == CanItem.Kind.OPEN);
    }

    @SubscribeEvent
    public static void stopSprint(LivingEntityUseItemEvent.Tick event) {
        // This check runs every tick, so a sprint restarted mid-use is cleared again on the next
        // tick.
        if (!EatingModes.custom(event.getEntity())) return;
        if (event.getEntity() instanceof Player player
                && isAnimatedConsumable(event.getItem())
                && player.isSprinting()) player.setSprinting(false);
    }
}
