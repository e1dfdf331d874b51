/*
 * Stand-in for NeoForge's EffectCures.
 */
package net.neoforged.neoforge.common;

public final class EffectCures {
    private EffectCures() {}

    public static final EffectCure MILK = new EffectCure("milk");
    public static final EffectCure HONEY = new EffectCure("honey");
}
