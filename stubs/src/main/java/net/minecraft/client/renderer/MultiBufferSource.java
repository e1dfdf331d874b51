/*
 * Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type. Its
 * BufferSource records every vertex drawn, per render type, where the game would upload them.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Recorder> buffers = new LinkedHashMap<>();

        /**
         * Each render type keeps its own recorder until clear, whereas Minecraft shares one
         * builder among types without a fixed buffer and ends the previous shared batch when the
         * type changes.
         */
        @Override public VertexConsumer getBuffer(RenderType type) { return buffers.computeIfAbsent(type, t -> new Recorder()); }

        /**
         * Does nothing here, so vertices stay recorded across batches; Minecraft's endBatch draws
         * each pending buffer and starts it anew.
         */
        public void endBatch() {}

        /** The vertices drawn so far under each render type. */
        public Map<RenderType, List<Vertex>> vertices() {
            Map<RenderType, List<Vertex>> drawn = new LinkedHashMap<>();
            buffers.forEach((type, recorder) -> drawn.put(type, recorder.vertices));
            return drawn;
        }

        public int vertexCount() { return buffers.values().stream().mapToInt(recorder -> recorder.vertices.size()).sum(); }

        public void clear() { buffers.clear(); }
    }

    /** One recorded vertex. */
    final class Vertex {
        public float x, y, z, u, v, normalX, normalY, normalZ;
        public int color = -1, overlay, light;
    }

    final class Recorder implements VertexConsumer {
        final List<Vertex> vertices = new ArrayList<>();

        private Vertex current() {
            if (vertices.isEmpty()) throw new IllegalStateException("No vertex started");
            return vertices.get(vertices.size() - 1);
        }

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            Vertex vertex = new Vertex();
            vertex.x = x;
            vertex.y = y;
            vertex.z = z;
            vertices.add(vertex);
            return this;
        }

        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            current().color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
            return this;
        }

        @Override public VertexConsumer setUv(float u, float v) {
            current().u = u;
            current().v = v;
            return this;
        }

        @Override public VertexConsumer setUv1(int u, int v) {
            current().overlay = u | v << 16;
            return this;
        }

        @Override public VertexConsumer setUv2(int u, int v) {
            current().light = u | v << 16;
            return this;
        }

        @Override public VertexConsumer setNormal(float x, float y, float z) {
            Vertex vertex = current();
            vertex.normalX = x;
            vertex.normalY = y;
            vertex.normalZ = z;
            return this;
        }
    }
}
