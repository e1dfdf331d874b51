/*
 * Stand-in for FML's ModContainer: one loaded mod, its event bus and its extension points.
 */
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;

/**
 * A plain final class holding only an id, a bus and extensions, whereas FML's ModContainer is
 * abstract and also carries the mod's metadata and configs.
 */
public final class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Map<Class<?>, Supplier<?>> extensions = new HashMap<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }

    public IEventBus getEventBus() { return eventBus; }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<? extends T> extension) { extensions.put(point, extension); }

    public <T> void registerExtensionPoint(Class<T> point, T extension) { extensions.put(point, () -> extension); }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(extensions.get(point)).map(supplier -> point.cast(supplier.get()));
    }
}
