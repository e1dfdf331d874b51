/*
 * Stand-in for Minecraft's ParticleTypes that the mod adds.
 */
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final ParticleType<ItemParticleOption> ITEM = new ParticleType<>("item");
}
