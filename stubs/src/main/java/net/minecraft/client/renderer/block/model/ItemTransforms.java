/*
 * Stand-in for Minecraft's ItemTransforms: a model's transform per display context; the stand-in
 * models keep none.
 */
package net.minecraft.client.renderer.block.model;

import net.minecraft.world.item.ItemDisplayContext;

public record ItemTransforms() {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();

    public ItemTransform getTransform(ItemDisplayContext context) { return ItemTransform.NO_TRANSFORM; }
}
