/*
 * Stand-in for Minecraft's PotionContents: a potion's effects and its colour, mixed from the
 * effects' colours unless a custom one is set.
 */
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(int customColor, List<MobEffectInstance> customEffects, boolean hasCustomColor) {
    public static final int BASE_POTION_COLOR = 0xFF385DC6;
    public static final PotionContents EMPTY = new PotionContents(0, List.of(), false);

    public static final Codec<PotionContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("custom_color").forGetter(PotionContents::customColor),
            MobEffectInstance.CODEC.listOf().fieldOf("custom_effects").forGetter(PotionContents::customEffects),
            Codec.BOOL.fieldOf("has_custom_color").forGetter(PotionContents::hasCustomColor)
    ).apply(i, PotionContents::new));

    public PotionContents(List<MobEffectInstance> effects) { this(0, effects, false); }

    /**
     * Only the custom effects, whereas Minecraft's list also holds the base potion's effects,
     * which this record has no field for.
     */
    public Iterable<MobEffectInstance> getAllEffects() { return customEffects; }

    public int getColor() {
        if (hasCustomColor) return customColor;
        if (customEffects.isEmpty()) return BASE_POTION_COLOR;
        int r = 0, g = 0, b = 0;
        // Each effect counts once, whereas Minecraft weights each colour by amplifier plus one and
        // skips hidden effects.
        for (MobEffectInstance effect : customEffects) {
            int c = effect.getEffect().value().getColor();
            r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
        }
        int n = customEffects.size();
        return 0xFF000000 | (r / n) << 16 | (g / n) << 8 | b / n;
    }
}
