/*
 * Decides when a vanilla food stack is shown with a flat model instead of its normal one, and
 * supplies those models. Each name in NAMES is registered as a standalone model at
 * pantry:item/vanilla_2d/<name>. model() looks a model up by the stack's item path, and isFlat()
 * recognises only models that model() has returned.
 */
package dev.pantry.client;

import dev.pantry.EatingModes;
import dev.norneria.core.EatingPreferences;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;

/** Flat models and held-pose classification of vanilla foods. */
public final class VanillaFoodModels {
    /**
     * Only paths in the minecraft namespace are used. Each one needs a matching model under
     * item/vanilla_2d, because Registration registers all of them.
     */
    public static final Set<String> NAMES = Set.of("apple", "baked_potato", "beef", "beetroot", "beetroot_soup", "bowl",
            "bread", "bucket", "carrot", "chicken", "chorus_fruit", "cod", "cooked_beef", "cooked_chicken",
            "cooked_cod", "cooked_mutton", "cooked_porkchop", "cooked_rabbit", "cooked_salmon", "cookie", "dried_kelp",
            "enchanted_golden_apple", "glass_bottle", "glow_berries", "golden_apple", "golden_carrot", "honey_bottle",
            "melon_slice", "milk_bucket", "mushroom_stew", "mutton", "ominous_bottle", "poisonous_potato", "porkchop",
            "potato", "potion", "pufferfish", "pumpkin_pie", "rabbit", "rabbit_stew", "rotten_flesh", "salmon",
            "spider_eye", "suspicious_stew", "sweet_berries", "tropical_fish");

    /** Whether a vanilla food stack should use its flat model for this player. */
    public static boolean flat(Object entity, ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // All four conditions must hold: a Player entity, no custom eating mode, the 2D visual
        // preference, and a minecraft item whose path is listed. A modded item with a listed path
        // fails the namespace check.
        return entity instanceof Player player && !EatingModes.custom(player)
                && EatingModes.preferences(player).visualMode() == EatingPreferences.Visual.TWO_D
                && id.getNamespace().equals("minecraft") && NAMES.contains(id.getPath());
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("pantry", "item/vanilla_2d/" + path);
    }

    /**
     * Weak keys let models from an earlier model manager be collected after a reload instead of
     * being held here.
     */
    private static final Set<BakedModel> FLAT = Collections.newSetFromMap(new WeakHashMap<>());

    /** Baked flat model for this stack (standalone model). */
    public static BakedModel model(ItemStack stack) {
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(
                ModelResourceLocation.standalone(id(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath())));
        FLAT.add(model);
        return model;
    }

    /** Whether the given model is one of the flat models of this class. */
    public static boolean isFlat(BakedModel model) {
        return FLAT.contains(model);
    }

    @EventBusSubscriber(modid = "pantry", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        public static void register(ModelEvent.RegisterAdditional event) {
            for (String name : NAMES) {
                event.register(ModelResourceLocation.standalone(id(name)));
            }
        }
    }
}
