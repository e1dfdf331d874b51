/*
 * Stand-in for Minecraft's TextureAtlasSprite: a named region of an atlas, here the whole of it.
 */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
    public float getU(float u) { return u; }
    public float getV(float v) { return v; }
}
