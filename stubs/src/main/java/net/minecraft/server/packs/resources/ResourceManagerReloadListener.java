/*
 * Stand-in for Minecraft's ResourceManagerReloadListener: a reload listener that needs only the
 * new resource manager.
 */
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    @Override default void reload(ResourceManager manager) { onResourceManagerReload(manager); }
}
