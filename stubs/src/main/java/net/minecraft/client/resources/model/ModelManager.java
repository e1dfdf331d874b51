/*
 * Stand-in for Minecraft's ModelManager: bakes item models from assets/<namespace>/models/, one
 * per id, on first use. A model whose parent chain reaches builtin/entity is drawn by the item's
 * custom renderer; any other, or a missing file, is a flat generated item of its layer0 texture.
 * A standalone model is baked only when it was registered (ModelEvent.RegisterAdditional);
 * otherwise it is the missing model. A resource reload empties the cache.
 */
package net.minecraft.client.resources.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new ConcurrentHashMap<>();
    private BakedModel missing;
    private final ResourceManager resources;
    private final Set<ModelResourceLocation> standalone;

    public ModelManager(ResourceManager resources, Set<ModelResourceLocation> standalone) {
        this.resources = resources;
        this.standalone = standalone;
    }

    public BakedModel getModel(ModelResourceLocation id) {
        return models.computeIfAbsent(id, this::bake);
    }

    public BakedModel getMissingModel() {
        if (missing == null) missing = flat("missing", ResourceLocation.withDefaultNamespace("missingno"));
        return missing;
    }

    public void clear() { models.clear(); }

    public int size() { return models.size(); }

    private BakedModel bake(ModelResourceLocation id) {
        if (id.variant().equals("standalone") && !standalone.contains(id)) return getMissingModel();
        ResourceLocation file = id.variant().equals(ModelResourceLocation.INVENTORY_VARIANT)
                ? id.id().withPrefix("item/") : id.id();
        ResourceLocation layer = file;
        // At most 8 files of a parent chain are read; a longer or looping chain stops there and
        // still gives a flat model, not the missing one.
        for (int depth = 0; depth < 8 && file != null; depth++) {
            JsonObject json = read(file);
            // A missing file gives a flat model, not the game's missing model, textured with the
            // model's own location, e.g. ns:item/apple, when no layer0 was read.
            if (json == null) break;
            if (json.has("textures") && json.getAsJsonObject("textures").has("layer0"))
                layer = ResourceLocation.parse(json.getAsJsonObject("textures").get("layer0").getAsString());
            String parent = json.has("parent") ? json.get("parent").getAsString() : null;
            if ("builtin/entity".equals(parent) || "minecraft:builtin/entity".equals(parent))
                return new SimpleBakedModel(id.toString(), List.of(), true,
                        new TextureAtlasSprite(TextureAtlas.LOCATION_BLOCKS, layer));
            file = parent == null ? null : ResourceLocation.parse(parent);
        }
        return flat(id.toString(), layer);
    }

    private JsonObject read(ResourceLocation model) {
        Optional<Resource> resource = resources.getResource(model.withPath("models/" + model.getPath() + ".json"));
        if (resource.isEmpty()) return null;
        try (Reader in = resource.get().openAsReader()) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException failure) {
            return null;
        }
    }

    /** A generated item: its texture on a one-pixel-thick square, front and back. */
    private static BakedModel flat(String name, ResourceLocation texture) {
        TextureAtlasSprite sprite = new TextureAtlasSprite(TextureAtlas.LOCATION_BLOCKS, texture);
        float front = 8.5F / 16F, back = 7.5F / 16F;
        // Front and back faces only; the game's generated items also get edge quads along each
        // pixel border.
        return new SimpleBakedModel(name, List.of(
                quad(new float[][] {{0, 1, front}, {0, 0, front}, {1, 0, front}, {1, 1, front}}, Direction.SOUTH, sprite),
                quad(new float[][] {{1, 1, back}, {1, 0, back}, {0, 0, back}, {0, 1, back}}, Direction.NORTH, sprite)), false, sprite);
    }

    private static BakedQuad quad(float[][] corners, Direction face, TextureAtlasSprite sprite) {
        int[] data = new int[32];
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        int normal = (face.getStepX() * 127 & 0xFF) | (face.getStepY() * 127 & 0xFF) << 8 | (face.getStepZ() * 127 & 0xFF) << 16;
        for (int i = 0; i < 4; i++) {
            data[i * 8] = Float.floatToRawIntBits(corners[i][0]);
            data[i * 8 + 1] = Float.floatToRawIntBits(corners[i][1]);
            data[i * 8 + 2] = Float.floatToRawIntBits(corners[i][2]);
            data[i * 8 + 3] = -1;
            data[i * 8 + 4] = Float.floatToRawIntBits(sprite.getU(uv[i][0]));
            data[i * 8 + 5] = Float.floatToRawIntBits(sprite.getV(uv[i][1]));
            data[i * 8 + 7] = normal;
        }
        // Tint index -1 leaves the quad untinted, where the game's generated layer0 uses tint
        // index 0.
        return new BakedQuad(data, -1, face, sprite, true);
    }
}
