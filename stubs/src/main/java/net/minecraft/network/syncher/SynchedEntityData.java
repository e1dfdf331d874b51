/*
 * Stand-in for Minecraft's SynchedEntityData: an entity's synced values. Ids are numbered per
 * class, following on from its superclass. A changed value is marked dirty and reported to the
 * entity; the stand-in game copies dirty values to the client's copy of the entity.
 */
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public final class SynchedEntityData {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();
    private final Entity entity;
    private final Item<?>[] items;

    private SynchedEntityData(Entity entity, Item<?>[] items) {
        this.entity = entity;
        this.items = items;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> type, EntityDataSerializer<T> serializer) {
        int id = next(type);
        COUNTS.put(type, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int next(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Integer count = COUNTS.get(c);
            if (count != null) return count;
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        return ((Item<T>) item(key)).value;
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        set(key, value, false);
    }

    @SuppressWarnings("unchecked")
    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        Item<T> item = (Item<T>) item(key);
        if (force || !Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            entity.onSyncedDataUpdated(key);
        }
    }

    private Item<?> item(EntityDataAccessor<?> key) {
        Item<?> item = key.id() < items.length ? items[key.id()] : null;
        if (item == null) throw new IllegalArgumentException("Data value id " + key.id() + " was not defined for " + entity);
        return item;
    }

    /** The values changed since the last call, as copies, clearing their dirty marks. */
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> dirty = new ArrayList<>();
        for (Item<?> item : items) {
            if (item != null && item.dirty) {
                item.dirty = false;
                dirty.add(item.pack());
            }
        }
        return dirty;
    }

    /** Every value, as copies, for a client that sees the entity for the first time. */
    public List<DataValue<?>> packAll() {
        List<DataValue<?>> all = new ArrayList<>();
        for (Item<?> item : items) if (item != null) all.add(item.pack());
        return all;
    }

    /** Applies values received from the server, reporting each to the entity. */
    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            Item<Object> item = (Item<Object>) item(value.accessor());
            item.value = value.value();
            entity.onSyncedDataUpdated(value.accessor());
        }
    }

    public record DataValue<T>(EntityDataAccessor<T> accessor, T value) {}

    private static final class Item<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        Item(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        DataValue<T> pack() { return new DataValue<>(accessor, accessor.serializer().copy(value)); }
    }

    public static final class Builder {
        private final Entity entity;
        private final List<Item<?>> items = new ArrayList<>();

        public Builder(Entity entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            while (items.size() <= key.id()) items.add(null);
            if (items.get(key.id()) != null) throw new IllegalArgumentException("Duplicate data id " + key.id());
            items.set(key.id(), new Item<>(key, value));
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, items.toArray(new Item<?>[0])); }
    }
}
