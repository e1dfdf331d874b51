/*
 * Stand-in for NeoForge's EventHooks: posts the use-item and teleport events on the game bus and
 * hands back what their listeners decided.
 */
package net.neoforged.neoforge.event;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

public final class EventHooks {
    private EventHooks() {}

    /** The duration the Start listeners settled on, or -1 when one cancelled the use. */
    public static int onItemUseStart(LivingEntity entity, ItemStack item, InteractionHand hand, int duration) {
        var event = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(entity, item, hand, duration));
        return event.isCanceled() ? -1 : event.getDuration();
    }

    /** The remaining ticks the Tick listeners settled on, or -1 when one cancelled the use. */
    public static int onItemUseTick(LivingEntity entity, ItemStack item, int duration) {
        var event = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(entity, item, duration));
        return event.isCanceled() ? -1 : event.getDuration();
    }

    /** True when a Stop listener cancelled the release. */
    public static boolean onUseItemStop(LivingEntity entity, ItemStack item, int duration) {
        return NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(entity, item, duration)).isCanceled();
    }

    public static ItemStack onItemUseFinish(LivingEntity entity, ItemStack item, int duration, ItemStack result) {
        return NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(entity, item, duration, result)).getResultStack();
    }

    public static EntityTeleportEvent.ChorusFruit onChorusFruitTeleport(LivingEntity entity, double x, double y, double z) {
        return NeoForge.EVENT_BUS.post(new EntityTeleportEvent.ChorusFruit(entity, x, y, z));
    }
}
