/*
 * Stand-in for Minecraft's BakedModel: the quads of a model, or word that a custom renderer draws
 * it.
 */
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

public interface BakedModel {
    List<BakedQuad> getQuads(Direction side, RandomSource random);

    boolean isCustomRenderer();

    TextureAtlasSprite getParticleIcon();

    default ItemTransforms getTransforms() { return ItemTransforms.NO_TRANSFORMS; }
}
