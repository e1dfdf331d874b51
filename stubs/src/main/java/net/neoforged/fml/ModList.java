/*
 * Stand-in for FML's ModList: the ids of the loaded mods and the containers of those the loader
 * constructed.
 */
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();
    private final Map<String, ModContainer> containers = new ConcurrentHashMap<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** The loader's record of a loaded mod. */
    public void add(String modId) { loaded.add(modId); }

    public void add(ModContainer container) {
        add(container.getModId());
        containers.put(container.getModId(), container);
    }

    public Optional<ModContainer> getModContainerById(String modId) { return Optional.ofNullable(containers.get(modId)); }
}
