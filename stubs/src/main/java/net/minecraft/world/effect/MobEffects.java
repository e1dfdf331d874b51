/*
 * Stand-in for Minecraft's vanilla mob effects that foods give.
 */
package net.minecraft.world.effect;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.EffectCures;

public final class MobEffects {
    private MobEffects() {}

    public static final Holder<MobEffect> HEAL = register("instant_health", new MobEffect(true, 0xF82423, Set.of()));
    public static final Holder<MobEffect> HARM = register("instant_damage", new MobEffect(true, 0xA9656A, Set.of()));
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new MobEffect(0x2552A5));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new MobEffect(0xCD5CAB));
    public static final Holder<MobEffect> RESISTANCE = register("resistance", new MobEffect(0x9146F0));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect(0xFF9900));
    public static final Holder<MobEffect> HUNGER = register("hunger", new MobEffect(0x587653));
    public static final Holder<MobEffect> NAUSEA = register("nausea", new MobEffect(0x551D4A));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", new MobEffect(0xC2FF66));
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", new MobEffect(0xF6F6F6));
    public static final Holder<MobEffect> POISON = register("poison",
            new MobEffect(false, 0x87A363, Set.of(EffectCures.MILK, EffectCures.HONEY)));
    public static final Holder<MobEffect> WITHER = register("wither", new MobEffect(0x736156));

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Holder.direct(BuiltInRegistries.MOB_EFFECT.register(ResourceLocation.withDefaultNamespace(name), effect));
    }

    public static Holder<MobEffect> byId(ResourceLocation id) {
        MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(id);
        // Only these twelve effects exist in this stub, so any other vanilla id, which Minecraft
        // accepts, throws here.
        for (Holder<MobEffect> holder : new Holder[] {HEAL, HARM, ABSORPTION, REGENERATION, RESISTANCE,
                FIRE_RESISTANCE, HUNGER, NAUSEA, NIGHT_VISION, INVISIBILITY, POISON, WITHER}) {
            if (holder.value() == effect) return holder;
        }
        throw new IllegalArgumentException("Unknown effect " + id);
    }
}
