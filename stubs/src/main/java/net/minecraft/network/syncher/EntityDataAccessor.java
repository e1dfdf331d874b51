/*
 * Stand-in for Minecraft's EntityDataAccessor: the id of one synced entity value.
 */
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    @Override public boolean equals(Object other) { return other instanceof EntityDataAccessor<?> a && a.id == id; }

    @Override public int hashCode() { return id; }
}
