/*
 * Stand-in for Minecraft's PreparableReloadListener: told when resources reload.
 */
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
