/*
 * Stand-in for Minecraft's Item: the default components of its stacks and what using one does.
 * A food item is eaten as vanilla does: use starts eating when the player may eat, and finishing
 * eats it through LivingEntity.eat, handing back the container it converts to.
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final Map<DataComponentType<?>, Object> components;
    private final Item craftingRemainingItem;

    public Item(Properties properties) {
        components = Map.copyOf(properties.components);
        craftingRemainingItem = properties.craftingRemainingItem;
    }

    @Override public Item asItem() { return this; }

    public Map<DataComponentType<?>, Object> components() { return components; }

    public boolean hasCraftingRemainingItem() { return craftingRemainingItem != null; }

    public Item getCraftingRemainingItem() { return craftingRemainingItem; }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) return InteractionResultHolder.pass(stack);
        if (!player.canEat(food.canAlwaysEat())) return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food == null ? 0 : food.eatDurationTicks();
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return stack.has(DataComponents.FOOD) ? UseAnim.EAT : UseAnim.NONE;
    }

    public SoundEvent getEatingSound() { return SoundEvents.GENERIC_EAT; }

    public SoundEvent getDrinkingSound() { return SoundEvents.GENERIC_DRINK; }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {}

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) return stack;
        ItemStack left = entity.eat(level, stack, food);
        return food.usingConvertsTo().map(container -> giveBack(left, container.copy(), entity)).orElse(left);
    }

    /** The container once the stack is used up; otherwise the container goes to the inventory. */
    protected static ItemStack giveBack(ItemStack left, ItemStack container, LivingEntity entity) {
        if (left.isEmpty()) return container;
        if (entity instanceof Player player && !player.getAbilities().instabuild
                && !player.getInventory().add(container)) player.drop(container, false);
        return left;
    }

    public boolean isBarVisible(ItemStack stack) { return stack.isDamaged(); }

    public int getBarWidth(ItemStack stack) {
        return Math.round(13F - stack.getDamageValue() * 13F / stack.getMaxDamage());
    }

    /**
     * The bar is always green in this stub, while Minecraft shifts its colour from green to red as
     * damage grows.
     */
    public int getBarColor(ItemStack stack) { return 0x00FF00; }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {}

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        // A slash in the path is kept here, while Minecraft turns it into a dot.
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.getPath();
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};

        /**
         * The level is ignored in this stub, while Minecraft's context gives access to the level's
         * registries and map data.
         */
        static TooltipContext of(Level level) { return EMPTY; }
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>(Map.of(DataComponents.MAX_STACK_SIZE, 64));
        private Item craftingRemainingItem;

        public Properties stacksTo(int size) { components.put(DataComponents.MAX_STACK_SIZE, size); return this; }

        public Properties durability(int damage) {
            components.put(DataComponents.MAX_STACK_SIZE, 1);
            components.put(DataComponents.MAX_DAMAGE, damage);
            components.put(DataComponents.DAMAGE, 0);
            return this;
        }

        public Properties food(FoodProperties food) { components.put(DataComponents.FOOD, food); return this; }

        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }

        public Properties craftRemainder(Item item) { craftingRemainingItem = item; return this; }
    }
}
