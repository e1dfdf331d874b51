/*
 * Stand-in for Minecraft's EntityDataSerializers used by the mod.
 */
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

import net.minecraft.world.item.ItemStack;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    /**
     * Four here, each only copying; Minecraft's also encode for the network.
     */
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(UnaryOperator.identity());
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(UnaryOperator.identity());
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(UnaryOperator.identity());
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>(ItemStack::copy);
}
