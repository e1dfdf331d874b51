/*
 * Stand-in for NeoForge's DeferredHolder: a registry entry named now and bound when the
 * registration event runs.
 */
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T>, Holder<R> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registry, id));
    }

    @SuppressWarnings("unchecked")
    void bind(R registered) { value = (T) registered; }

    /**
     * Only an earlier bind from the register fills the value; NeoForge instead looks the key up in
     * the registry and throws NullPointerException.
     */
    @Override public T get() {
        if (value == null) throw new IllegalStateException("Trying to access unbound value: " + key.location());
        return value;
    }

    @Override public R value() { return get(); }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    @Override public String toString() { return "DeferredHolder{" + key.location() + "}"; }
}
