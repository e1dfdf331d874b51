/*
 * Stand-in for Minecraft's MobEffect: whether it is instant, what an instant one does, and which
 * cures remove it.
 */
package net.minecraft.world.effect;

import java.util.Set;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.EffectCures;

public class MobEffect {
    private final boolean instant;
    private final int color;
    private final Set<EffectCure> cures;

    public MobEffect(boolean instant, int color, Set<EffectCure> cures) {
        this.instant = instant;
        this.color = color;
        this.cures = cures;
    }

    public MobEffect(int color) { this(false, color, Set.of(EffectCures.MILK)); }

    public boolean isInstantenous() { return instant; }

    public int getColor() { return color; }

    public boolean isCuredBy(EffectCure cure) { return cures.contains(cure); }

    /** Heals or harms by the effect's amount at this amplifier, scaled by health. */
    public void applyInstantenousEffect(Entity source, Entity indirect, LivingEntity target, int amplifier, double health) {
        if (this == MobEffects.HEAL.value()) {
            target.heal((float) ((4 << amplifier) * health));
        } else if (this == MobEffects.HARM.value()) {
            target.hurt(new DamageSource(indirect), (float) ((6 << amplifier) * health));
        }
    }
}
