/*
 * Stand-in for Minecraft's TagKey. Its members are read from the class path's
 * data/<namespace>/tags/<registry>/<path>.json, with "#" entries naming other tags.
 */
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<String, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Whether the value with this id belongs to the tag. */
    public boolean contains(ResourceLocation id) {
        // Read once from the class path and kept; Minecraft binds tags from loaded data packs,
        // again on each reload.
        return members(registry.location().getPath(), location).contains(id);
    }

    private static Set<ResourceLocation> members(String folder, ResourceLocation tag) {
        String file = "data/" + tag.getNamespace() + "/tags/" + folder + "/" + tag.getPath() + ".json";
        Set<ResourceLocation> cached = MEMBERS.get(file);
        if (cached != null) return cached;
        Set<ResourceLocation> ids = new HashSet<>();
        try (InputStream in = TagKey.class.getClassLoader().getResourceAsStream(file)) {
            if (in != null) {
                for (JsonElement value : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("values")) {
                    // Entries must be plain strings here; Minecraft also accepts objects with id
                    // and required fields.
                    String entry = value.getAsString();
                    if (entry.startsWith("#")) ids.addAll(members(folder, ResourceLocation.parse(entry.substring(1))));
                    else ids.add(ResourceLocation.parse(entry));
                }
            }
        } catch (java.io.IOException failure) {
            throw new java.io.UncheckedIOException(failure);
        }
        MEMBERS.put(file, ids);
        return ids;
    }
}
