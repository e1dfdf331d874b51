/*
 * Stand-in for Minecraft's MobEffectInstance: an effect with its duration (-1 for infinite),
 * amplifier and display flags.
 */
package net.minecraft.world.effect;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    /**
     * Every field is required when reading, and no hidden weaker effect is written; Minecraft's
     * codec gives amplifier, duration and the three flags defaults and keeps the hidden effect.
     */
    public static final Codec<MobEffectInstance> CODEC = Codec.of(instance -> {
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.MOB_EFFECT.getKey(instance.effect.value()).toString());
        json.addProperty("duration", instance.duration);
        json.addProperty("amplifier", instance.amplifier);
        json.addProperty("ambient", instance.ambient);
        json.addProperty("show_particles", instance.visible);
        json.addProperty("show_icon", instance.showIcon);
        return json;
    }, element -> {
        JsonObject json = element.getAsJsonObject();
        return new MobEffectInstance(MobEffects.byId(ResourceLocation.parse(json.get("id").getAsString())),
                json.get("duration").getAsInt(), json.get("amplifier").getAsInt(), json.get("ambient").getAsBoolean(),
                json.get("show_particles").getAsBoolean(), json.get("show_icon").getAsBoolean());
    });

    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        // Only the duration counts down here; Minecraft's tick also runs the effect's per-tick
        // action on the entity, such as poison damage.
        if (isInfiniteDuration()) return true;
        return --duration > 0;
    }

    @Override public boolean equals(Object other) {
        return other instanceof MobEffectInstance e && effect.equals(e.effect) && duration == e.duration
                && amplifier == e.amplifier && ambient == e.ambient && visible == e.visible && showIcon == e.showIcon;
    }

    @Override public int hashCode() { return Objects.hash(effect, duration, amplifier, ambient, visible, showIcon); }

    @Override public String toString() {
        return BuiltInRegistries.MOB_EFFECT.getKey(effect.value()).getPath() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
