/*
 * Holds what a can was filled with: four ingredient foods, the effects rolled from them, and
 * whether that roll has happened. Contents start unresolved via of, and resolve turns ingredient
 * food and suspicious stew effects into a fixed effect list once. eat then feeds one of three
 * servings, splitting nutrition, effect durations and instant healing so the three servings add up
 * to the whole. Only serving 2 carries one-shot effects. The contents also supply a tint averaged
 * from ingredient category tags.
 */
package dev.pantry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.EffectCures;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

public record CanContents(List<ItemStack> ingredients, List<MobEffectInstance> effects, boolean resolved) {
    public static final Codec<CanContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemStack.CODEC.listOf(4, 4).fieldOf("ingredients").forGetter(CanContents::ingredients),
            MobEffectInstance.CODEC.listOf().fieldOf("effects").forGetter(CanContents::effects),
            Codec.BOOL.fieldOf("resolved").forGetter(CanContents::resolved)
    ).apply(i, CanContents::new));

    public CanContents {
        // Each ingredient is stored as a single-item copy and each effect as a new instance, both
        // in unmodifiable lists.
        ingredients = ingredients.stream().map(stack -> stack.copyWithCount(1)).toList();
        effects = effects.stream().map(MobEffectInstance::new).toList();
    }

    public static CanContents of(List<ItemStack> foods) {
        return new CanContents(foods, List.of(), false);
    }

    public static int portion(int total, int serving) {
        // Splits total into three parts that sum to it, giving the remainder to the earliest
        // servings: a total of 10 gives 4, 3 and 3 for servings 0, 1 and 2.
        return total / 3 + (serving < total % 3 ? 1 : 0);
    }

    public FoodProperties food(int serving) {
        int hunger = 0; float saturation = 0;
        for (var item : ingredients) {
            var f = item.get(DataComponents.FOOD);
            if (f != null) { hunger += f.nutrition(); saturation += f.saturation(); }
        }
        // Nutrition is split with portion, while every serving gets a flat third of the summed
        // saturation. The true flag lets the can be eaten at full hunger.
        return new FoodProperties(portion(hunger, serving), saturation / 3f, true, 1.6f, Optional.empty(), List.of());
    }

    public CanContents resolve(Player player) {
        // Already-resolved contents come back unchanged, so effects are rolled once per can rather
        // than once per serving.
        if (resolved) return this;
        List<MobEffectInstance> selected = new ArrayList<>();
        for (var ingredient : ingredients) {
            var food = ingredient.getFoodProperties(player);
            if (food != null) for (var e : food.effects())
                if (player.getRandom().nextFloat() < e.probability()) selected.add(e.effect());
            var stew = ingredient.get(DataComponents.SUSPICIOUS_STEW_EFFECTS);
            if (stew != null) stew.effects().forEach(e -> selected.add(e.createEffectInstance()));
        }
        return new CanContents(ingredients, selected, true);
    }

    public void eat(Player player, int serving) {
        player.getFoodData().eat(food(serving));
        // The cast needs a server-side player.
        ServerLevel level = (ServerLevel) player.level();
        for (var e : effects) {
            var type = e.getEffect(); int amp = e.getAmplifier();
            if (type.value().isInstantenous()) { // immediate effects bypass duration handling
                if (e.getEffect().equals(MobEffects.HEAL) || e.getEffect().equals(MobEffects.HARM)) {
                    // Healing and harm are scaled by the serving's share of a base amount. At
                    // amplifier 0 heal has base 4, split 2, 1 and 1, so the three servings apply
                    // 0.5, 0.25 and 0.25 of the full effect. Capping the shift at 20 keeps the
                    // base within int range.
                    int base = (e.getEffect().equals(MobEffects.HEAL) ? 4 : 6) << Math.min(amp, 20);
                    type.value().applyInstantenousEffect(player, player, player, amp,
                            (double) portion(base, serving) / base);
                } else if (serving == 2) {
                    type.value().applyInstantenousEffect(player, player, player, amp, 1.0);
                }
            } else {
                // Durations are split the same way, and an infinite effect stays -1. A share of 0
                // is skipped; for a 2-tick effect, serving 2 gets 0.
                int duration = e.isInfiniteDuration() ? -1 : portion(e.getDuration(), serving);
                if (duration == 0) continue;
                MobEffectInstance old = player.getEffect(type);
                // A matching effect at the same amplifier is extended instead of replaced. The
                // long sum stops at Integer.MAX_VALUE, and infinity on either side stays infinite.
                if (old != null && old.getAmplifier() == amp)
                    duration = old.isInfiniteDuration() || duration < 0 ? -1
                            : (int) Math.min(Integer.MAX_VALUE, (long) old.getDuration() + duration);
                // Absorption is read before addEffect and then set to that amount plus a third of
                // 4*(amp+1). At amplifier 0 each serving adds 4/3, so the three servings add 4.
                float absorption = player.getAbsorptionAmount();
                player.addEffect(new MobEffectInstance(type, duration, amp, e.isAmbient(), e.isVisible(), e.showIcon()));
                if (e.getEffect().equals(MobEffects.ABSORPTION))
                    player.setAbsorptionAmount(absorption + 4f * (amp + 1) / 3f);
            }
        }
        if (serving == 2) for (var ingredient : ingredients) {
            if (ingredient.is(Items.HONEY_BOTTLE)) player.removeEffectsCuredBy(EffectCures.HONEY);
            if (ingredient.is(Items.CHORUS_FRUIT)) teleport(player, level);
        }
    }

    private static void teleport(Player player, ServerLevel level) {
        // Makes up to 16 tries at a spot within 8 blocks on each axis, with y kept inside the
        // level's logical height, and the first successful randomTeleport ends the loop.
        for (int i = 0; i < 16; i++) {
            double x = player.getX() + (player.getRandom().nextDouble() - 0.5) * 16;
            double y = Mth.clamp(player.getY() + player.getRandom().nextInt(16) - 8,
                    level.getMinBuildHeight(), level.getMinBuildHeight() + level.getLogicalHeight() - 1);
            double z = player.getZ() + (player.getRandom().nextDouble() - 0.5) * 16;
            if (player.isPassenger()) player.stopRiding();
            Vec3 before = player.position();
            EntityTeleportEvent.ChorusFruit event =
                    EventHooks.onChorusFruitTeleport(player, x, y, z);
            // A cancelled chorus event drops the remaining tries and returns before the cooldown
            // is applied.
            if (event.isCanceled()) return;
            if (player.randomTeleport(event.getTargetX(), event.getTargetY(), event.getTargetZ(), true)) {
                level.gameEvent(GameEvent.TELEPORT, before, GameEvent.Context.of(player));
                level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS);
                player.resetFallDistance(); break;
            }
        }
        player.resetCurrentImpulseContext();
        player.getCooldowns().addCooldown(Items.CHORUS_FRUIT, 20);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Ingredients are compared pairwise with ItemStack.matches, and hashCode mixes
        // hashItemAndComponents to stay consistent with that.
        return other instanceof CanContents c && resolved == c.resolved && effects.equals(c.effects)
                && ingredients.size() == c.ingredients.size()
                && java.util.stream.IntStream.range(0, ingredients.size())
                .allMatch(i -> ItemStack.matches(ingredients.get(i), c.ingredients.get(i)));
    }

    @Override
    public int hashCode() {
        int hash = Objects.hash(effects, resolved);
        for (var food : ingredients) hash = 31 * hash + ItemStack.hashItemAndComponents(food);
        return hash;
    }

    public static int color(ItemStack stack) {
        CanContents c = stack.get(CanRecipes.CONTENTS.get());
        return c == null ? -1 : c.color();
    }

    public int color() {
        int r = 0, g = 0, b = 0;
        for (var item : ingredients) {
            int c = categoryColor(item);
            r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
        }
        // Channels are averaged by dividing by 4, the ingredient count the codec requires, and
        // alpha is forced opaque.
        return 0xff000000 | ((r / 4) << 16) | ((g / 4) << 8) | (b / 4);
    }

    private static int categoryColor(ItemStack stack) {
        // Tags are checked in this order and the first match wins, so untagged food gets the
        // fallback colour.
        if (tag(stack, "can_meat")) return 0xffc0a8;
        if (tag(stack, "can_vegetables")) return 0xb9e69b;
        if (tag(stack, "can_fruit")) return 0xffd3a0;
        if (tag(stack, "can_baked")) return 0xffe2b5;
        return 0xeee2c4;
    }

    private static boolean tag(ItemStack stack, String name) {
        return stack.is(TagKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("pantry", name)));
    }
}
