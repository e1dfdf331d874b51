/*
 * Stand-in for Minecraft's HolderLookup: the registries a codec may look things up in.
 */
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        Provider BUILT_IN = new Provider() {};
    }
}
