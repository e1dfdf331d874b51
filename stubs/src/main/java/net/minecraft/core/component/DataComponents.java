/*
 * Stand-in for Minecraft's vanilla data components that the mod reads.
 */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.SuspiciousStewEffects;

public final class DataComponents {
    private DataComponents() {}

    /**
     * Codec.INT checks no range, unlike the game's bounded codecs.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", Codec.INT);
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", Codec.INT);
    public static final DataComponentType<Integer> DAMAGE = register("damage", Codec.INT);
    /**
     * A null codec leaves FOOD unsaved and unsynced; the game's food component is both.
     */
    public static final DataComponentType<FoodProperties> FOOD = register("food", null);
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents", PotionContents.CODEC);
    public static final DataComponentType<SuspiciousStewEffects> SUSPICIOUS_STEW_EFFECTS =
            register("suspicious_stew_effects", SuspiciousStewEffects.CODEC);

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        DataComponentType.Builder<T> builder = DataComponentType.<T>builder();
        if (codec != null) builder.persistent(codec).networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(codec));
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.withDefaultNamespace(name), builder.build());
    }
}
