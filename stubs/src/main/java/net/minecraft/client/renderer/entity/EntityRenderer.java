/*
 * Stand-in for Minecraft's EntityRenderer: draws one kind of entity; the base draws nothing more.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;
    protected float shadowStrength = 1F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    /**
     * Empty here; Minecraft's base render also draws the entity's name tag when it should be
     * shown.
     */
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {}

    public abstract ResourceLocation getTextureLocation(T entity);
}
