/*
 * Stand-in for Minecraft's RenderType: a named combination of vertex format and state. The
 * factory methods hand out one instance per texture, as the game caches them.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final CompositeState state;

    /**
     * The setup and clear actions, buffer size and the crumbling and sorting flags are all ignored
     * here; Minecraft runs setup and clear around each draw.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setup, Runnable clear) {
        this(name, format, mode, null);
    }

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, CompositeState state) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.state = state;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, state);
    }

    private static RenderType entity(String kind, ResourceLocation texture, ShaderStateShard shader, TransparencyStateShard transparency, CullStateShard cull) {
        return CACHE.computeIfAbsent(kind + "[" + texture + "]", name -> create(name, DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, true, false, CompositeState.builder().setShaderState(shader)
                        .setTextureState(new TextureStateShard(texture, false, false)).setTransparencyState(transparency)
                        .setCullState(cull).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).createCompositeState(true)));
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture, RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER, NO_TRANSPARENCY, NO_CULL);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entity("entity_translucent", texture, RENDERTYPE_ENTITY_TRANSLUCENT_SHADER, TRANSLUCENT_TRANSPARENCY, NO_CULL);
    }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) {
        return entity("item_entity_translucent_cull", texture, RENDERTYPE_ITEM_ENTITY_TRANSLUCENT_CULL_SHADER, TRANSLUCENT_TRANSPARENCY, CULL);
    }

    public static RenderType entityGlintDirect() {
        // The glint type names no shader or texture here, so texture() gives null for it;
        // Minecraft's glint draws the enchantment glint texture with its own shader, depth test
        // and texturing.
        return CACHE.computeIfAbsent("entity_glint_direct", name -> create(name, DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, false, false, CompositeState.builder()
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(NO_CULL).createCompositeState(false)));
    }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    /** The texture this type draws with, if it names one. */
    public ResourceLocation texture() {
        if (state == null) return null;
        for (RenderStateShard shard : state.shards) if (shard instanceof TextureStateShard texture) return texture.texture();
        return null;
    }

    public static final class CompositeState {
        final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) { this.shards = shards; }

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private Builder add(RenderStateShard shard) { shards.add(shard); return this; }

            public Builder setShaderState(ShaderStateShard shard) { return add(shard); }
            public Builder setTextureState(TextureStateShard shard) { return add(shard); }
            public Builder setTransparencyState(TransparencyStateShard shard) { return add(shard); }
            public Builder setCullState(CullStateShard shard) { return add(shard); }
            public Builder setWriteMaskState(WriteMaskStateShard shard) { return add(shard); }
            public Builder setLightmapState(LightmapStateShard shard) { return add(shard); }
            public Builder setOverlayState(OverlayStateShard shard) { return add(shard); }

            /**
             * The outline flag is ignored here, while Minecraft uses it to decide whether the type
             * has an outline variant.
             */
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(List.copyOf(shards)); }
        }
    }
}
