/*
 * Draws one soft puff of steam or warmth: a small translucent white cube at a point of the pose,
 * its alpha given by the caller so puffs can fade in and out.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Translucent steam puffs shared by the hot foods. */
public final class WarmSteam {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("pantry",
            "textures/item/steam.png");

    private WarmSteam() {}

    /** One puff centred on x, y, z, size across; an alpha of 0 or less draws nothing. */
    public static void puff(PoseStack pose, MultiBufferSource buffers, int light, float x, float y, float z, float size, int alpha) {
        if (alpha <= 0 || size <= 0F) return;
        float half = size / 2F;
        CanRenderer.box(pose, buffers.getBuffer(RenderType.entityTranslucent(TEXTURE)), light,
                x - half, y - half, z - half, x + half, y + half, z + half, CanRenderer.uniform(0F, 0F, 1F, 1F),
                (Math.min(alpha, 255) << 24) | 0xFFFFFF);
    }
}
