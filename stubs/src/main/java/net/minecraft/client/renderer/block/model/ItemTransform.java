/*
 * Stand-in for Minecraft's ItemTransform: how a model is turned, moved and scaled in one display
 * context (degrees, sixteenths of a block).
 */
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public record ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1F, 1F, 1F));

    /** Applies the transform; the left hand mirrors it across x. */
    public void apply(boolean leftHand, PoseStack pose) {
        if (this == NO_TRANSFORM) return;
        float mirror = leftHand ? -1F : 1F;
        pose.translate(mirror * translation.x / 16F, translation.y / 16F, translation.z / 16F);
        pose.mulPose(new Quaternionf().rotationXYZ((float) Math.toRadians(rotation.x),
                (float) Math.toRadians(mirror * rotation.y), (float) Math.toRadians(mirror * rotation.z)));
        pose.scale(scale.x, scale.y, scale.z);
    }
}
