/*
 * Stand-in host: Mixin's global properties, kept in a map.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

public final class GlobalProperties implements IGlobalPropertyService {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private record Key(String name) implements IPropertyKey {}

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }

    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name()); }

    /**
     * A null value throws NullPointerException here, because ConcurrentHashMap holds no nulls.
     */
    @Override public void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name(), value); }

    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey key, T fallback) { return (T) values.getOrDefault(((Key) key).name(), fallback); }

    @Override public String getPropertyString(IPropertyKey key, String fallback) {
        Object value = values.get(((Key) key).name());
        return value == null ? fallback : value.toString();
    }
}
