/*
 * Stand-in for Minecraft's EntityRendererProvider: makes an entity's renderer from the context.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /**
     * Unlike Minecraft's Context, gives no model set, font or resource manager.
     */
    record Context(EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer, ItemInHandRenderer itemInHandRenderer) {
        public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

        public ItemRenderer getItemRenderer() { return itemRenderer; }

        public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }
    }
}
