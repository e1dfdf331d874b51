/*
 * Stand-in for NeoForge's LivingEntityUseItemEvent: posted on the game bus as an entity starts,
 * ticks, stops and finishes using an item. Start and Tick keep the duration their listeners set.
 */
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LivingEntityUseItemEvent extends Event {
    private final LivingEntity entity;
    private final ItemStack item;
    private final InteractionHand hand;
    private int duration;

    private LivingEntityUseItemEvent(LivingEntity entity, ItemStack item, InteractionHand hand, int duration) {
        this.entity = entity;
        this.item = item;
        this.hand = hand;
        this.duration = duration;
    }

    public LivingEntity getEntity() { return entity; }

    public ItemStack getItem() { return item; }

    public InteractionHand getHand() { return hand; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    public static final class Start extends LivingEntityUseItemEvent implements ICancellableEvent {
        public Start(LivingEntity entity, ItemStack item, InteractionHand hand, int duration) { super(entity, item, hand, duration); }
    }

    public static final class Tick extends LivingEntityUseItemEvent implements ICancellableEvent {
        public Tick(LivingEntity entity, ItemStack item, int duration) { super(entity, item, entity.getUsedItemHand(), duration); }
    }

    public static final class Stop extends LivingEntityUseItemEvent implements ICancellableEvent {
        public Stop(LivingEntity entity, ItemStack item, int duration) { super(entity, item, entity.getUsedItemHand(), duration); }
    }

    public static final class Finish extends LivingEntityUseItemEvent {
        private ItemStack result;

        public Finish(LivingEntity entity, ItemStack item, int duration, ItemStack result) {
            super(entity, item, entity.getUsedItemHand(), duration);
            this.result = result;
        }

        public ItemStack getResultStack() { return result; }

        public void setResultStack(ItemStack result) { this.result = result; }
    }
}
