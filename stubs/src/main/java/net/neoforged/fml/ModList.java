/*
 * Stand-in for FML's ModList: the ids of the loaded mods.
 */
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** The loader's record of a loaded mod. */
    public void add(String modId) { loaded.add(modId); }
}
