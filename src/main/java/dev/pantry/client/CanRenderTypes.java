/*
 * Provides the cutout RenderType of the can texture in first person, built once when the class
 * initialises.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/** First-person RenderType for the can texture. */
final class CanRenderTypes extends RenderType {
    /**
     * Not called anywhere here; extending RenderType only gives access to its protected shard
     * constants and create method.
     */
    private CanRenderTypes() {
        super("pantry_unused", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256,
                false, false, () -> {}, () -> {});
    }

    /** The can texture without culling, lit and with the hurt overlay, like entity cutout. */
    static final RenderType HAND = create("pantry_can_hand", DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS, 1536, true, false,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(CanRenderer.TEXTURE, false, false))
                    .setTransparencyState(NO_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .createCompositeState(true));
}
