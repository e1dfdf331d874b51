/*
 * Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type and of each
 * player skin model, and the camera they are drawn for.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    public final Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> playerRenderers = new LinkedHashMap<>();
    private Vec3 cameraPosition = Vec3.ZERO;
    private final Quaternionf cameraOrientation = new Quaternionf();

    /** Points the camera from the position with the yaw and pitch, in degrees. */
    public void prepare(Vec3 position, float yaw, float pitch) {
        cameraPosition = position;
        cameraOrientation.rotationYXZ(-yaw * Mth.DEG_TO_RAD, pitch * Mth.DEG_TO_RAD, 0F).rotateY(Mth.PI);
    }

    public Quaternionf cameraOrientation() { return cameraOrientation; }

    public double distanceToSqr(Entity entity) { return cameraPosition.distanceToSqr(entity.position()); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // No fallback here: a skin model with no renderer gives null, whereas Minecraft falls back
        // to the wide model's renderer.
        if (entity instanceof AbstractClientPlayer player) return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** Draws the entity at its place relative to the camera. */
    public <T extends Entity> void render(T entity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super T> renderer = getRenderer(entity);
        if (renderer == null) return;
        pose.pushPose();
        pose.translate(Mth.lerp(partialTick, entity.xo, entity.getX()) - cameraPosition.x,
                Mth.lerp(partialTick, entity.yo, entity.getY()) - cameraPosition.y,
                Mth.lerp(partialTick, entity.zo, entity.getZ()) - cameraPosition.z);
        // Only the renderer is called here; Minecraft's dispatcher also applies the render offset
        // and draws the shadow, flames and debug hitboxes.
        renderer.render(entity, entity.getViewYRot(partialTick), partialTick, pose, buffers, light);
        pose.popPose();
    }

}
