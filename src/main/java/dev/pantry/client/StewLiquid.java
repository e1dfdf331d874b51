/*
 * Models the bowl interior as 96 square columns, each running from its cell's floor up to height
 * 4.18. It finds the tilted plane that leaves a requested share of liquid below it. A column's
 * volume under the plane comes from clipping one side wall and extruding it across the cell, which
 * works because the plane has no x component. create bisects the plane offset, clips each column
 * with BottleLiquid.clipCell, then drops or trims walls shared with a neighbour.
 */
package dev.pantry.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Liquid surface of the stew bowl, built from one column per grid cell and cut by a tilted
 * plane. Faces shared with a neighbouring cell are clipped to that neighbour's floor.
 */
final class StewLiquid {
  private record Cell(int x, int z, double floor, List<List<BottleLiquid.Point>> walls) {}

  private static final Map<Integer, Cell> CELLS = new LinkedHashMap<>();
  static {
    // The 10 by 10 grid loses its four corner cells, and each kept column's floor is sampled at
    // the cell centre.
    for (int x = -5; x < 5; x++)
      for (int z = -5; z < 5; z++) {
        if (!inside(x, z)) continue;
        double floor = StewSurface.floor(x + 0.5F, z + 0.5F);
        double top = 4.18;
        // Sides on the rim are pulled in by 0.012. Cell x = 4 has no neighbour at x = 5, so its
        // far side sits at 4.988.
        double x0 = x + (inside(x - 1, z) ? 0 : 0.012);
        double x1 = x + 1 - (inside(x + 1, z) ? 0 : 0.012);
        double z0 = z + (inside(x, z - 1) ? 0 : 0.012);
        double z1 = z + 1 - (inside(x, z + 1) ? 0 : 0.012);
        var p = new BottleLiquid.Point[] {
            new BottleLiquid.Point(x0, floor, z0), new BottleLiquid.Point(x1, floor, z0),
            new BottleLiquid.Point(x1, top, z0), new BottleLiquid.Point(x0, top, z0),
            new BottleLiquid.Point(x0, floor, z1), new BottleLiquid.Point(x1, floor, z1),
            new BottleLiquid.Point(x1, top, z1), new BottleLiquid.Point(x0, top, z1)
        };
        List<List<BottleLiquid.Point>> walls = new ArrayList<>();
        // Faces come in the order low z, high z, low x, high x, top, bottom. volume relies on
        // index 2 being the low-x face and on index 3 starting at a high-x corner.
        for (int[] face : new int[][] {
            {1, 0, 3, 2}, {4, 5, 6, 7}, {0, 4, 7, 3}, {5, 1, 2, 6}, {3, 7, 6, 2}, {0, 1, 5, 4}
        }) walls.add(List.of(p[face[0]], p[face[1]], p[face[2]], p[face[3]]));
        CELLS.put(key(x, z), new Cell(x, z, floor, walls));
      }
  }

  private static int key(int x, int z) {
    // Packs x and z in [-5, 5) into a unique key from 0 to 99.
    return (x + 5) * 10 + z + 5;
  }

  private static boolean inside(int x, int z) {
    // A cell is excluded only when both coordinates lie in an outer row, since |x + 0.5| > 4 holds
    // only for x = -5 or x = 4.
    return x >= -5 && x < 5 && z >= -5 && z < 5
        && !(Math.abs(x + 0.5) > 4 && Math.abs(z + 0.5) > 4);
  }

  private static double volume(Cell c, double ny, double nz, double offset) {
    var wall = c.walls.get(2);
    var face = clip(wall, ny, nz, offset);
    double area2 = 0;
    for (int i = 0; i < face.size(); i++) {
      var a = face.get(i);
      var b = face.get((i + 1) % face.size());
      // Shoelace sum over the clipped y–z outline. Half its absolute value is the cross-section
      // area, which is then multiplied by the cell's x width.
      area2 += a.y() * b.z() - b.y() * a.z();
    }
    return Math.abs(area2) * 0.5 * (c.walls.get(3).getFirst().x() - wall.getFirst().x());
  }

  private static List<BottleLiquid.Point> clip(List<BottleLiquid.Point> face, double ny, double nz,
                                               double offset) {
    var out = new ArrayList<BottleLiquid.Point>();
    if (face.isEmpty()) return out;
    var a = face.getLast();
    double da = ny * a.y() + nz * a.z() - offset;
    for (var b : face) {
      double db = ny * b.y() + nz * b.z() - offset;
      // Keeps the part of the polygon where ny·y + nz·z ≤ offset. An edge that crosses the plane
      // adds its interpolated crossing point, and every inside vertex is kept in order.
      if ((da <= 0) != (db <= 0)) out.add(a.lerp(b, da / (da - db)));
      if (db <= 0) out.add(b);
      a = b;
      da = db;
    }
    return out;
  }

  static BottleLiquid.Surface create(double level, double amount, double rollDegrees) {
    double ny = Math.cos(Math.toRadians(rollDegrees));
    double nz = -Math.sin(Math.toRadians(rollDegrees));
    double full = 0;
    // full is the volume under a level surface at height level. amount is clamped to 0–1 and
    // scales it.
    for (var c : CELLS.values()) full += volume(c, 1, 0, level);
    double target = full * Math.max(0, Math.min(1, amount));
    double low = -12;
    double high = 12;
    // Volume grows with the offset, so 20 halvings of [-12, 12] pin the plane to within about
    // 2.3e-5.
    for (int i = 0; i < 20; i++) {
      double middle = (low + high) * 0.5;
      double volume = 0;
      for (var c : CELLS.values()) volume += volume(c, ny, nz, middle);
      if (volume < target) low = middle;
      else high = middle;
    }
    double offset = (low + high) * 0.5;
    double volume = 0;
    var faces = new ArrayList<List<BottleLiquid.Point>>();
    for (var c : CELLS.values()) {
      var surface = BottleLiquid.clipCell(c.walls, ny, nz, offset);
      volume += surface.volume();
      for (var face : surface.faces()) {
        var clipped = face;
        for (int[] d : new int[][] {{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
          if (!inside(c.x + d[0], c.z + d[1])) continue;
          var neighbor = CELLS.get(key(c.x + d[0], c.z + d[1]));
          double plane = d[0] != 0 ? c.x + (d[0] > 0 ? 1 : 0) : c.z + (d[1] > 0 ? 1 : 0);
          boolean shared = clipped.stream().allMatch(p ->
              Math.abs((d[0] != 0 ? p.x() : p.z()) - plane) < 1.0E-7);
          if (shared) {
            // A wall facing a neighbour whose floor is no higher is hidden and dropped. Against a
            // higher floor, only the part below that floor is kept. Only the first shared side
            // found is handled.
            clipped = neighbor.floor <= c.floor ? List.of() : clip(clipped, 1, 0, neighbor.floor);
            break;
          }
        }
        // Fewer than three points after clipping means nothing is left to draw.
        if (clipped.size() >= 3) faces.add(clipped);
      }
    }
    return new BottleLiquid.Surface(faces, volume, offset, ny, nz);
  }
}
