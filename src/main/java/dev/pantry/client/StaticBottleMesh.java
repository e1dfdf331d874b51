/*
 * Collects quads that each carry per-vertex colours and one flat normal, and replays them into a
 * VertexConsumer so geometry built once can be redrawn under any pose. Faces arrive through add,
 * through addGlass, which first subdivides a large quad, or through liquid, which fans polygons.
 * All of these paths go through add, which computes the normal and drops degenerate faces. draw
 * walks the stored faces in insertion order.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Vector3f;

final class StaticBottleMesh {
  /**
   * points holds four xyz triples in winding order. colors holds packed RGB ints matched index for
   * index with points, and alpha is shared by the whole face.
   */
  record Face(float[][] points, int[] colors, int alpha, Vector3f normal) {}

  private final List<Face> faces = new ArrayList<>();

  void add(float[][] points, int[] colors, int alpha) {
    var a = points[0];
    var ab = points[1];
    var ac = points[2];
    // The normal is the cross product of the two edges leaving points[0], so the winding of the
    // first three points decides which way it faces. A quad whose fourth point repeats its third
    // still gets a valid normal.
    var normal = new Vector3f(ab[0] - a[0], ab[1] - a[1], ab[2] - a[2])
        .cross(new Vector3f(ac[0] - a[0], ac[1] - a[1], ac[2] - a[2]));
    // When the first three points are collinear or coincident, the cross product is near zero;
    // such faces are skipped rather than normalised into NaN.
    if (normal.lengthSquared() < 1.0E-9) return;
    faces.add(new Face(points, colors, alpha, normal.normalize()));
  }

  void addGlass(float[][] points, int color, int alpha) {
    // Each side is split so that no piece is longer than 0.5. An edge of length 1.2 gives
    // ceil(2.4) = 3 segments, and a zero-length edge still gets 1.
    int xSegments = Math.max(1, (int) Math.ceil(distance(points[0], points[1]) / 0.5));
    int ySegments = Math.max(1, (int) Math.ceil(distance(points[0], points[3]) / 0.5));
    for (int x = 0; x < xSegments; x++)
      for (int y = 0; y < ySegments; y++) {
        float[][] quad = {
          surfacePoint(points, (float) x / xSegments, (float) y / ySegments),
          surfacePoint(points, (float) (x + 1) / xSegments, (float) y / ySegments),
          surfacePoint(points, (float) (x + 1) / xSegments, (float) (y + 1) / ySegments),
          surfacePoint(points, (float) x / xSegments, (float) (y + 1) / ySegments)
        };
        add(quad, new int[] {color, color, color, color}, alpha);
      }
  }

  private static double distance(float[] a, float[] b) {
    double x = b[0] - a[0], y = b[1] - a[1], z = b[2] - a[2];
    return Math.sqrt(x * x + y * y + z * z);
  }

  /**
   * Bilinear blend in which u runs from p[0] toward p[1] and v runs from p[0] toward p[3], so p[2]
   * sits at (1, 1). The four corners need not be coplanar.
   */
  private static float[] surfacePoint(float[][] p, float u, float v) {
    var result = new float[3];
    for (int axis = 0; axis < 3; axis++)
      result[axis] = (1 - v) * ((1 - u) * p[0][axis] + u * p[1][axis]) + v
          * ((1 - u) * p[3][axis] + u * p[2][axis]);
    return result;
  }

  /**
   * Fans the liquid surface polygons into quads of a reusable static mesh.
   */
  static StaticBottleMesh liquid(BottleLiquid.Surface surface, int liquid, int style) {
    var mesh = new StaticBottleMesh();
    LiquidAppearance.pixels(surface, liquid, style, 0.0, (points, _normal, color) -> {
      // A polygon of n points becomes n - 2 triangles fanned from its first point. Each triangle
      // is stored as a quad whose last vertex repeats the third, and the callback's normal is
      // ignored because add recomputes it.
      for (int i = 1; i < points.size() - 1; i++) {
        var quad = new BottleLiquid.Point[] {points.getFirst(), points.get(i), points.get(i + 1),
            points.get(i + 1)};
        var vertices = new float[4][3];
        int[] colors = {color, color, color, color};
        for (int j = 0; j < 4; j++) {
          vertices[j] = new float[] {(float) quad[j].x(), (float) quad[j].y(), (float) quad[j].z()};
        }
        mesh.add(vertices, colors, LiquidAppearance.alpha(style));
      }
    });
    return mesh;
  }

  void draw(PoseStack pose, VertexConsumer out, int light) {
    // A negative determinant means the pose flips handedness, as scale(-1, 1, 1) does. Vertices
    // are then emitted in reverse order so the winding still faces the same way.
    boolean mirrored = pose.last().pose().determinant() < 0;
    for (var face : faces)
      for (int i = 0; i < 4; i++) {
        int source = mirrored ? 3 - i : i;
        var p = face.points[source];
        int c = face.colors[source];
        // Red, green and blue come from the low 24 bits of the packed colour, alpha comes from the
        // face, and every vertex samples the same UV point (0.5, 0.5).
        out.addVertex(pose.last(), p[0], p[1], p[2]).setColor((c >> 16) & 0xFF, (c >> 8) & 0xFF,
                c & 0xFF, face.alpha).setUv(0.5F, 0.5F).setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(pose.last(), face.normal.x, face.normal.y, face.normal.z);
      }
  }
}
