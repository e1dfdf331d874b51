/*
 * Stand-in for Minecraft's vanilla items that the mod names, with their food. Drinks finish as
 * vanilla's do: potions apply their effects, milk cures, honey eats and cures poison, and each
 * hands back its empty container.
 */
package net.minecraft.world.item;

import java.util.function.BiConsumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.EffectCures;

/**
 * Tells apart only four vanilla food shapes: plain items, foods, stews and drinks.
 */
public final class Items {
    private Items() {}

    public static final Item AIR = register("air", new Item.Properties());
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item BOWL = register("bowl", new Item.Properties());
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item.Properties());
    public static final Item APPLE = food("apple", food(4, 0.3F));
    public static final Item GOLDEN_APPLE = food("golden_apple", food(4, 1.2F).alwaysEdible()
            .effect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1), 1F)
            .effect(new MobEffectInstance(MobEffects.ABSORPTION, 2400, 0), 1F));
    public static final Item ENCHANTED_GOLDEN_APPLE = food("enchanted_golden_apple", food(4, 1.2F).alwaysEdible()
            .effect(new MobEffectInstance(MobEffects.REGENERATION, 400, 1), 1F)
            .effect(new MobEffectInstance(MobEffects.RESISTANCE, 6000, 0), 1F)
            .effect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 6000, 0), 1F)
            .effect(new MobEffectInstance(MobEffects.ABSORPTION, 2400, 3), 1F));
    public static final Item CARROT = food("carrot", food(3, 0.6F));
    public static final Item GOLDEN_CARROT = food("golden_carrot", food(6, 1.2F));
    public static final Item BEETROOT = food("beetroot", food(1, 0.6F));
    public static final Item POTATO = food("potato", food(1, 0.3F));
    public static final Item BAKED_POTATO = food("baked_potato", food(5, 0.6F));
    public static final Item POISONOUS_POTATO = food("poisonous_potato", food(2, 0.3F)
            .effect(new MobEffectInstance(MobEffects.POISON, 100, 0), 0.6F));
    public static final Item CHORUS_FRUIT = food("chorus_fruit", food(4, 0.3F).alwaysEdible());
    public static final Item MELON_SLICE = food("melon_slice", food(2, 0.3F));
    public static final Item SWEET_BERRIES = food("sweet_berries", food(2, 0.1F));
    public static final Item GLOW_BERRIES = food("glow_berries", food(2, 0.1F));
    public static final Item BEEF = food("beef", food(3, 0.3F));
    public static final Item COOKED_BEEF = food("cooked_beef", food(8, 0.8F));
    public static final Item PORKCHOP = food("porkchop", food(3, 0.3F));
    public static final Item COOKED_PORKCHOP = food("cooked_porkchop", food(8, 0.8F));
    public static final Item MUTTON = food("mutton", food(2, 0.3F));
    public static final Item COOKED_MUTTON = food("cooked_mutton", food(6, 0.8F));
    public static final Item CHICKEN = food("chicken", food(2, 0.3F)
            .effect(new MobEffectInstance(MobEffects.HUNGER, 600, 0), 0.3F));
    public static final Item COOKED_CHICKEN = food("cooked_chicken", food(6, 0.6F));
    public static final Item RABBIT = food("rabbit", food(3, 0.3F));
    public static final Item COOKED_RABBIT = food("cooked_rabbit", food(5, 0.6F));
    public static final Item DRIED_KELP = food("dried_kelp", food(1, 0.3F).fast());
    public static final Item BREAD = food("bread", food(5, 0.6F));
    public static final Item ROTTEN_FLESH = food("rotten_flesh", food(4, 0.1F)
            .effect(new MobEffectInstance(MobEffects.HUNGER, 600, 0), 0.8F));
    public static final Item SPIDER_EYE = food("spider_eye", food(2, 0.8F)
            .effect(new MobEffectInstance(MobEffects.POISON, 100, 0), 1F));
    public static final Item COOKIE = food("cookie", food(2, 0.1F));
    public static final Item PUMPKIN_PIE = food("pumpkin_pie", food(8, 0.3F));
    public static final Item COD = food("cod", food(2, 0.1F));
    public static final Item COOKED_COD = food("cooked_cod", food(5, 0.6F));
    public static final Item SALMON = food("salmon", food(2, 0.1F));
    public static final Item COOKED_SALMON = food("cooked_salmon", food(6, 0.8F));
    public static final Item TROPICAL_FISH = food("tropical_fish", food(1, 0.1F));
    public static final Item PUFFERFISH = food("pufferfish", food(1, 0.1F)
            .effect(new MobEffectInstance(MobEffects.POISON, 1200, 1), 1F)
            .effect(new MobEffectInstance(MobEffects.HUNGER, 300, 2), 1F)
            .effect(new MobEffectInstance(MobEffects.NAUSEA, 300, 0), 1F));
    public static final Item MUSHROOM_STEW = stew("mushroom_stew", food(6, 0.6F));
    public static final Item BEETROOT_SOUP = stew("beetroot_soup", food(6, 0.6F));
    public static final Item RABBIT_STEW = stew("rabbit_stew", food(10, 0.6F));
    public static final Item SUSPICIOUS_STEW = stew("suspicious_stew", food(6, 0.6F).alwaysEdible());
    public static final Item MILK_BUCKET = register("milk_bucket", new Drink(new Item.Properties().stacksTo(1)
            .craftRemainder(BUCKET), 32, BUCKET, (stack, entity) -> entity.removeEffectsCuredBy(EffectCures.MILK)));
    public static final Item POTION = register("potion", new Drink(new Item.Properties().stacksTo(1)
            .component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY), 32, GLASS_BOTTLE, (stack, entity) -> {
                // Every listed effect goes through addEffect, instant ones included, whereas
                // Minecraft's potion applies instant effects such as healing at once through
                // applyInstantenousEffect and adds only the lasting ones.
                for (MobEffectInstance effect : stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).getAllEffects())
                    entity.addEffect(new MobEffectInstance(effect));
            }));
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Drink(new Item.Properties().stacksTo(16)
            .craftRemainder(GLASS_BOTTLE).food(food(6, 0.1F).build()), 40, GLASS_BOTTLE,
            (stack, entity) -> entity.removeEffectsCuredBy(EffectCures.HONEY)));
    /**
     * Drinking this bottle does nothing beyond using it up, unlike Minecraft, which gives Bad Omen
     * at the amplifier stored on the bottle.
     */
    public static final Item OMINOUS_BOTTLE = register("ominous_bottle", new Drink(new Item.Properties(), 32, null, (stack, entity) -> {}));

    private static FoodProperties.Builder food(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier);
    }

    private static Item food(String name, FoodProperties.Builder food) {
        return register(name, new Item(new Item.Properties().food(food.build())));
    }

    private static Item stew(String name, FoodProperties.Builder food) {
        return register(name, new Item(new Item.Properties().stacksTo(1).food(food.usingConvertsTo(BOWL).build())));
    }

    private static Item register(String name, Item.Properties properties) {
        return register(name, new Item(properties));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }

    /** A drink: used for its duration, then its effect, then its empty container. */
    private static final class Drink extends Item {
        private final int duration;
        private final Item container;
        private final BiConsumer<ItemStack, LivingEntity> effect;

        Drink(Properties properties, int duration, Item container, BiConsumer<ItemStack, LivingEntity> effect) {
            super(properties);
            this.duration = duration;
            this.container = container;
            this.effect = effect;
        }

        @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(player.getItemInHand(hand));
        }

        @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return duration; }

        @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.DRINK; }

        /**
         * Every drink here, milk and potions included, reports the honey-drinking sound as its
         * eating sound, whereas in Minecraft only the honey bottle uses it and other drinks use
         * the generic drinking sound.
         */
        @Override public SoundEvent getEatingSound() { return SoundEvents.HONEY_DRINK; }

        @Override public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            ItemStack used = stack.copyWithCount(1);
            FoodProperties food = stack.get(DataComponents.FOOD);
            if (food != null) stack = entity.eat(level, stack, food);
            else stack.consume(1, entity);
            if (!level.isClientSide) effect.accept(used, entity);
            return container == null ? stack : giveBack(stack, new ItemStack(container), entity);
        }
    }
}
