/*
 * Provides the translucent RenderType for bottle surfaces, picking a built-in item layer or a
 * custom pass once, when the class initialises.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

/** Translucent RenderType for bottle surfaces. */
final class BottleRenderTypes extends RenderType {
    /**
     * Not called anywhere here; extending RenderType only gives access to its protected shard
     * constants and create method.
     */
    private BottleRenderTypes() {
        super("pantry_unused", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256,
                false, false, () -> {}, () -> {});
    }

    /**
     * The one texture both variants bind; the custom pass samples it without blur or mipmaps.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "pantry", "textures/item/bottle_white.png");

    /** Uses the plain translucent item layer when Iris is loaded, a custom translucent pass otherwise. */
    static final RenderType TRANSLUCENT = irisLoaded()
            ? RenderType.itemEntityTranslucentCull(WHITE)
            : create("pantry_bottle_translucent", DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS, 1536, true, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(WHITE, false, false))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .createCompositeState(true));

    /**
     * Checked only by TRANSLUCENT's static initializer, so the choice holds for the rest of the
     * session; the custom pass writes colour but not depth and sorts quads on upload.
     */
    static boolean irisLoaded() {
        return ModList.get().isLoaded("iris");
    }
}
