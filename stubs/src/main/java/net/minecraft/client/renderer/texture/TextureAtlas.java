/*
 * Stand-in for Minecraft's TextureAtlas locations.
 */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game's atlas class, it has no texture or sprites here.
 */
public final class TextureAtlas {
    private TextureAtlas() {}

    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
}
