/*
 * Stand-in for Minecraft's EntityDataSerializer: how a synced value is copied to the client.
 */
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public record EntityDataSerializer<T>(UnaryOperator<T> copier) {
    public T copy(T value) { return copier.apply(value); }
}
