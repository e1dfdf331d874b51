/*
 * Stand-in for NeoForge's EffectCure: a named way of curing effects.
 */
package net.neoforged.neoforge.common;

public record EffectCure(String name) {}
