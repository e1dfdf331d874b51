/*
 * Stand-in for Minecraft's SoundEvent: a named sound.
 */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
    public ResourceLocation getLocation() { return location; }

    @Override public String toString() { return location.toString(); }
}
