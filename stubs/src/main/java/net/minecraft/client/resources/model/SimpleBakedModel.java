/*
 * Stand-in for Minecraft's SimpleBakedModel: a fixed list of quads.
 */
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

public record SimpleBakedModel(String name, List<BakedQuad> quads, boolean customRenderer, TextureAtlasSprite particle)
        implements BakedModel {
    /**
     * Face-specific queries always return empty; the game keeps culled quads per face.
     */
    @Override public List<BakedQuad> getQuads(Direction side, RandomSource random) { return side == null ? quads : List.of(); }

    @Override public boolean isCustomRenderer() { return customRenderer; }

    @Override public TextureAtlasSprite getParticleIcon() { return particle; }

    @Override public String toString() { return "BakedModel[" + name + "]"; }
}
