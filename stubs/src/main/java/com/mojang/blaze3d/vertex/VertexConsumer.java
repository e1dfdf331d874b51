/*
 * Stand-in for Mojang's VertexConsumer: takes vertices one attribute at a time. The default
 * methods transform positions and normals by a pose and unpack baked quads, as the game's do.
 */
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector4f at = pose.transform(new Vector4f(x, y, z, 1F));
        return addVertex(at.x, at.y, at.z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return addVertex(pose.pose(), x, y, z); }

    default VertexConsumer addVertex(PoseStack.Pose pose, Vector3f at) { return addVertex(pose, at.x, at.y, at.z); }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255F), (int) (green * 255F), (int) (blue * 255F), (int) (alpha * 255F));
    }

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    default VertexConsumer setOverlay(int overlay) { return setUv1(overlay & 0xFFFF, overlay >> 16 & 0xFFFF); }

    default VertexConsumer setLight(int light) { return setUv2(light & 0xFFFF, light >> 16 & 0xFFFF); }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.normal().transform(new Vector3f(x, y, z));
        return setNormal(normal.x, normal.y, normal.z);
    }

    default void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                           float normalX, float normalY, float normalZ) {
        addVertex(x, y, z).setColor(color).setUv(u, v).setOverlay(overlay).setLight(light).setNormal(normalX, normalY, normalZ);
    }

    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha, int light, int overlay) {
        putBulkData(pose, quad, new float[] {1F, 1F, 1F, 1F}, red, green, blue, alpha, new int[] {light, light, light, light}, overlay, false);
    }

    /** Unpacks a baked quad's eight ints a vertex: position, colour, uv, light, normal. */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float[] brightness, float red, float green, float blue,
                             float alpha, int[] lights, int overlay, boolean readAlpha) {
        // readAlpha is ignored and each vertex's packed colour is never read here; the game
        // multiplies that colour into the tint when readAlpha is true.
        int[] data = quad.getVertices();
        for (int i = 0; i < 4; i++) {
            int o = i * 8;
            int packed = data[o + 7];
            float nx = (byte) packed / 127F, ny = (byte) (packed >> 8) / 127F, nz = (byte) (packed >> 16) / 127F;
            addVertex(pose, Float.intBitsToFloat(data[o]), Float.intBitsToFloat(data[o + 1]), Float.intBitsToFloat(data[o + 2]))
                    .setColor(red * brightness[i], green * brightness[i], blue * brightness[i], alpha)
                    .setUv(Float.intBitsToFloat(data[o + 4]), Float.intBitsToFloat(data[o + 5]))
                    .setOverlay(overlay).setLight(lights[i]).setNormal(pose, nx, ny, nz);
        }
    }
}
