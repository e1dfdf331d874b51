/*
 * Stand-in for Minecraft's ItemParticleOption: crumbs textured by an item.
 */
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public record ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack itemStack) implements ParticleOptions {
    public ItemStack getItem() { return itemStack; }

    @Override public ParticleType<ItemParticleOption> getType() { return type; }

    @Override public String toString() { return type.name() + "[" + itemStack.getItem() + "]"; }
}
