/*
 * Stand-in for Minecraft's SuspiciousStewEffects: the effects a suspicious stew gives.
 */
package net.minecraft.world.item.component;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public record SuspiciousStewEffects(List<Entry> effects) {
    /**
     * This codec needs a JSON object and fails on a missing "duration", where Minecraft's codec
     * falls back to a default.
     */
    public static final Codec<SuspiciousStewEffects> CODEC = Codec.<Entry>of(entry -> {
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.MOB_EFFECT.getKey(entry.effect().value()).toString());
        json.addProperty("duration", entry.duration());
        return json;
    }, json -> new Entry(MobEffects.byId(ResourceLocation.parse(json.getAsJsonObject().get("id").getAsString())),
            json.getAsJsonObject().get("duration").getAsInt()))
            .listOf().xmap(SuspiciousStewEffects::new, SuspiciousStewEffects::effects);

    public record Entry(Holder<MobEffect> effect, int duration) {
        public MobEffectInstance createEffectInstance() { return new MobEffectInstance(effect, duration); }
    }
}
