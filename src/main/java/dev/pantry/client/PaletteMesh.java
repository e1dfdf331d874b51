/*
 * Reads palette-coloured quads from a JSON array; each entry has four points, a normal and a
 * palette index, and the index is mapped to the UV centre of a cell in a 16 by 16 grid. Before
 * returning, the loader merges coplanar, axis-aligned faces of one colour on an occupancy grid of
 * their distinct edges. The first draw of a list bakes it into vanilla BakedQuads in both
 * windings. The baked quads are cached under the list's identity, and the mirror flag picks which
 * winding is emitted.
 */
package dev.pantry.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;

/**
 * Palette-coloured quad meshes read from JSON. Coplanar, axis-aligned
 * rectangles of one colour are merged into as few rectangles as possible, and
 * the result is baked into quads in both windings.
 */
final class PaletteMesh {
    // one quad: four corner points, the palette cell's UV centre, and its normal
    record Face(float[][] points, float u, float v, float[] normal) {}

    private PaletteMesh() {}

    private static final float[] WHITE = {1, 1, 1, 1};
    /**
     * The key is the List instance itself, so two lists with equal contents bake separately.
     */
    private static final Map<List<Face>, BakedQuad[][]> QUADS = Collections.synchronizedMap(new IdentityHashMap<>());

    private static BakedQuad[][] bake(List<Face> faces) {
        // Row 0 keeps the JSON corner order and row 1 reverses it.
        var out = new BakedQuad[2][faces.size()];
        // quads need a sprite; the UVs address the palette cell directly
        var sprite = Minecraft.getInstance().getModelManager().getMissingModel().getParticleIcon();
        for (int flip = 0; flip < 2; flip++) for (int f = 0; f < faces.size(); f++) {
            var face = faces.get(f);
            // Each vertex takes eight ints: position, colour -1 (all bits set), UV, a zeroed slot
            // and the packed normal.
            var data = new int[32];
            for (int i = 0; i < 4; i++) {
                // Reading corners 3, 2, 1, 0 reverses the winding, so the quad faces the other
                // way.
                var pt = face.points[flip == 0 ? i : 3 - i];
                int o = i * 8;
                data[o] = Float.floatToRawIntBits(pt[0]);
                data[o + 1] = Float.floatToRawIntBits(pt[1]);
                data[o + 2] = Float.floatToRawIntBits(pt[2]);
                data[o + 3] = -1;
                data[o + 4] = Float.floatToRawIntBits(face.u);
                data[o + 5] = Float.floatToRawIntBits(face.v);
                data[o + 6] = 0;
                data[o + 7] = packNormal(face.normal);
            }
            // The tint index is -1 and the shade flag is true. The direction is the axis nearest
            // the normal.
            out[flip][f] = new BakedQuad(data, -1,
                    Direction.getNearest(face.normal[0], face.normal[1], face.normal[2]),
                    sprite, true);
        }
        return out;
    }

    /** Vanilla's packed normal: signed bytes at bits 0/8/16. */
    private static int packNormal(float[] n) {
        // For example, the normal (0, -1, 0) gives -127 & 0xFF = 0x81 in the second byte, which
        // packs to 0x8100.
        return (Math.round(n[0] * 127) & 0xFF) | (Math.round(n[1] * 127) & 0xFF) << 8
                | (Math.round(n[2] * 127) & 0xFF) << 16;
    }

    static void draw(List<Face> faces, boolean mirror, PoseStack pose, VertexConsumer buf, int light) {
        // The same light goes on all four corners.
        var lights = new int[] {light, light, light, light};
        // mirrored draws use the reversed winding
        var baked = QUADS.computeIfAbsent(faces, PaletteMesh::bake)[mirror ? 1 : 0];
        var last = pose.last();
        for (var q : baked)
            buf.putBulkData(last, q, WHITE, 1, 1, 1, 1, lights, OverlayTexture.NO_OVERLAY, false);
    }

    static List<Face> read(Reader r) {
        var arr = new Gson().fromJson(r, JsonArray.class);
        var out = new ArrayList<Face>(arr.size());
        for (var e : arr) {
            var o = e.getAsJsonObject();
            var pts = new float[4][3];
            var n = new float[3];
            for (int i = 0; i < 4; i++) for (int a = 0; a < 3; a++)
                pts[i][a] = o.getAsJsonArray("points").get(i).getAsJsonArray().get(a).getAsFloat();
            for (int i = 0; i < 3; i++) n[i] = o.getAsJsonArray("normal").get(i).getAsFloat();
            int ci = o.get("color").getAsInt();
            // For example, ci = 37 gives column 5 and row 2, so u = 5.5 / 16 = 0.34375 and v = 2.5
            // / 16 = 0.15625.
            out.add(new Face(pts, (ci % 16 + 0.5f) / 16, (ci / 16 + 0.5f) / 16, n));
        }
        // The returned list is draw's cache key, so reusing this instance avoids baking again.
        return merge(out);
    }

    /** Merges coplanar, axis-aligned rectangles of one colour; other faces pass through unchanged. */
    private static List<Face> merge(List<Face> faces) {
        // Faces share a group only if they match on axis, facing sign, plane coordinate bits and
        // UV bits. The UV bits stand for the colour.
        record Key(int axis, int sgn, int plane, int u, int v) {}
        record Rect(Face face, float u1, float u2, float v1, float v2) {}
        var planes = new LinkedHashMap<Key, List<Rect>>();
        var out = new ArrayList<Face>(faces.size());
        for (var face : faces) {
            int ax = axis(face.normal);
            if (ax < 0) {
                out.add(face);
                continue;
            }
            // The two in-plane axes follow the normal's axis cyclically; for example, ax = 1 gives
            // ua = 2 and va = 0.
            int ua = (ax + 1) % 3;
            int va = (ax + 2) % 3;
            float d = zero(face.points[0][ax]);
            float u1 = Float.POSITIVE_INFINITY;
            float u2 = Float.NEGATIVE_INFINITY;
            float v1 = Float.POSITIVE_INFINITY;
            float v2 = Float.NEGATIVE_INFINITY;
            boolean coplanar = true;
            for (var pt : face.points) {
                if (Float.floatToIntBits(zero(pt[ax])) != Float.floatToIntBits(d)) {
                    coplanar = false;
                    break;
                }
                u1 = Math.min(u1, pt[ua]);
                u2 = Math.max(u2, pt[ua]);
                v1 = Math.min(v1, pt[va]);
                v2 = Math.max(v2, pt[va]);
            }
            // Faces that are not coplanar or that have zero extent along an axis pass through
            // unmerged.
            if (!coplanar || u2 <= u1 || v2 <= v1) {
                out.add(face);
                continue;
            }
            var key = new Key(ax, face.normal[ax] < 0 ? -1 : 1,
                    Float.floatToIntBits(d), Float.floatToIntBits(face.u), Float.floatToIntBits(face.v));
            planes.computeIfAbsent(key, k -> new ArrayList<>()).add(new Rect(face, u1, u2, v1, v2));
        }
        for (var entry : planes.entrySet()) {
            var key = entry.getKey();
            var xs = new TreeSet<Float>();
            var ys = new TreeSet<Float>();
            for (var rect : entry.getValue()) {
                xs.add(rect.u1);
                xs.add(rect.u2);
                ys.add(rect.v1);
                ys.add(rect.v2);
            }
            var us = values(xs);
            var vs = values(ys);
            var xi = index(us);
            var yi = index(vs);
            // occupancy grid over the distinct edge coordinates
            boolean[][] used = new boolean[us.length - 1][vs.length - 1];
            for (var rect : entry.getValue()) {
                for (int x = xi.get(rect.u1); x < xi.get(rect.u2); x++)
                    for (int y = yi.get(rect.v1); y < yi.get(rect.v2); y++)
                        used[x][y] = true;
            }
            // The first face of the group supplies the corner order, normal, UV and plane
            // coordinate for every merged rect.
            var template = entry.getValue().get(0).face;
            // greedy: widest run along u, then grow along v while the whole run stays filled
            for (int y = 0; y < vs.length - 1; y++) {
                for (int x = 0; x < us.length - 1; x++) {
                    if (!used[x][y]) continue;
                    int rx = 1;
                    while (x + rx < us.length - 1 && used[x + rx][y]) rx++;
                    int ry = 1;
                    scan:
                    while (y + ry < vs.length - 1) {
                        for (int ix = x; ix < x + rx; ix++) if (!used[ix][y + ry]) break scan;
                        ry++;
                    }
                    // Clearing the covered cells stops later scans from emitting them again.
                    for (int ix = x; ix < x + rx; ix++)
                        for (int iy = y; iy < y + ry; iy++) used[ix][iy] = false;
                    out.add(expand(template, key.axis, us[x], us[x + rx], vs[y], vs[y + ry]));
                }
            }
        }
        // Faces that pass through keep their input order. Merged rects follow, group by group, in
        // the order each group was first seen.
        return List.copyOf(out);
    }

    private static Face expand(Face template, int axis, float u1, float u2, float v1, float v2) {
        int ua = (axis + 1) % 3, va = (axis + 2) % 3;
        float oldU = Float.POSITIVE_INFINITY;
        float oldV = Float.POSITIVE_INFINITY;
        for (var pt : template.points) {
            oldU = Math.min(oldU, pt[ua]);
            oldV = Math.min(oldV, pt[va]);
        }
        var pts = new float[4][3];
        for (int i = 0; i < 4; i++) {
            pts[i] = template.points[i].clone();
            // A corner that sat on the template's minimum u or v moves to the new minimum; any
            // other corner moves to the maximum. This keeps the corner order and so the winding.
            pts[i][ua] = template.points[i][ua] == oldU ? u1 : u2;
            pts[i][va] = template.points[i][va] == oldV ? v1 : v2;
        }
        return new Face(pts, template.u, template.v, template.normal);
    }

    // the axis the normal points along, or -1 if it is not axis-aligned
    private static int axis(float[] normal) {
        int found = -1;
        for (int i = 0; i < 3; i++) {
            float a = Math.abs(normal[i]);
            // A component above 0.999 marks the axis. A second such component, or any other
            // component above 1e-5, gives -1, and so do all-small components.
            if (a > .999f) {
                if (found >= 0) return -1;
                found = i;
            } else if (a > .00001f) return -1;
        }
        return found;
    }

    // folds -0 into 0 so both compare equal by bits
    private static float zero(float value) { return value == 0 ? 0 : value; }

    private static float[] values(SortedSet<Float> values) {
        var out = new float[values.size()];
        int i = 0;
        for (float value : values) out[i++] = value;
        return out;
    }

    private static Map<Float, Integer> index(float[] values) {
        var out = new HashMap<Float, Integer>();
        // Lookups in merge use the same float values that were inserted, so they match exactly.
        for (int i = 0; i < values.length; i++) out.put(values[i], i);
        return out;
    }
}
