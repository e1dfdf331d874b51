/*
 * Models a bottle as stacked square or octagonal frusta built from a profile of heights and
 * half-widths, and finds the liquid as the part lying below a tilted plane. solve turns tilt and
 * roll into a unit plane normal, then bisects the plane offset until the clipped volume equals the
 * requested fraction of a reference volume. clip runs clipCell on each frustum cell, sums their
 * volumes and drops faces on the internal ring planes between cells, returning a Surface with the
 * liquid faces, volume, offset and normal for drawing.
 */
package dev.pantry.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Computes the liquid body inside a bottle profile by clipping its walls with a
 * tilted surface plane that holds the requested fill volume.
 */
public final class BottleLiquid {
    public record Point(double x, double y, double z) {
        Point lerp(Point other, double t) {
            return new Point(x + (other.x - x) * t, y + (other.y - y) * t, z + (other.z - z) * t);
        }
    }

    /**
     * height holds the plane offset that the faces were clipped at; the shorter constructor sets
     * nx to 0 for planes without roll.
     */
    public record Surface(List<List<Point>> faces, double volume, double height,
                          double ny, double nz, double nx) {
        public Surface(List<List<Point>> faces, double volume, double height,
                       double ny, double nz) {
            this(faces, volume, height, ny, nz, 0.0);
        }
    }

    /**
     * Each row is a ring height followed by its half-width; the last argument is the height that
     * counts as a full bottle.
     */
    private static final BottleLiquid REGULAR = new BottleLiquid(new double[][]{
            {0.56, 2.96}, {6.25, 2.96},
            {6.44, 1.96}, {7.75, 1.96},
            {7.94, 0.91}, {9.8, 0.91}}, 5.5);
    private static final BottleLiquid WINE = new BottleLiquid(new double[][]{
            {0.55, 2.36}, {7.7, 2.36},
            {7.94, 1.86}, {9.25, 1.86},
            {9.49, 0.76}, {12.6, 0.76}}, 7.4);
    private static final BottleLiquid STEW = new BottleLiquid(new double[][]{
            {0.85, 3.94}, {1.94, 3.94},
            {2.06, 4.94}, {4.18, 4.94}},
            4.18, true);
    private static final BottleLiquid MILK = new BottleLiquid(new double[][]{
            {0.8, 4.78}, {9.5, 4.78}}, 8.7);

    public static Surface createMilk(double fill, double tilt) {
        return MILK.solve(fill, tilt);
    }

    private final double[][] profile;
    private final List<List<Point>> walls = new ArrayList<>();
    private final List<List<List<Point>>> cells = new ArrayList<>();
    private final double initialVolume;

    private BottleLiquid(double[][] profile, double overflowY) {
        this(profile, overflowY, false);
    }

    private BottleLiquid(double[][] profile, double overflowY, boolean chamfered) {
        this.profile = profile;
        List<List<Point>> rings = new ArrayList<>();
        for (double[] level : profile) {
            List<Point> ring = new ArrayList<>();
            // For chamfered profiles c * halfWidth = halfWidth - 1.96, so each octagon corner is
            // cut 1.96 units back along both axes whatever the width; with half-width 3.94, c is
            // about 0.50.
            double c = chamfered ? 1.0 - 1.96 / level[1] : 1.0;
            double[][] square = chamfered
                    ? new double[][]{{-1,c},{-c,1},{c,1},{1,c},{1,-c},{c,-1},{-c,-1},{-1,-c}}
                    : new double[][]{{-1,1},{1,1},{1,-1},{-1,-1}};
            for (double[] point : square) {
                ring.add(new Point(point[0] * level[1], level[0], point[1] * level[1]));
            }
            rings.add(ring);
        }
        // Each cell is a closed frustum: one side quad per ring edge, plus the lower ring reversed
        // and the upper ring as caps, so the two caps face opposite ways.
        for (int level = 1; level < rings.size(); level++) {
            List<List<Point>> cell = new ArrayList<>();
            for (int i = 0; i < rings.get(level).size(); i++) {
                int next = (i + 1) % rings.get(level).size();
                List<Point> face = List.of(rings.get(level - 1).get(i),
                        rings.get(level - 1).get(next), rings.get(level).get(next), rings.get(level).get(i));
                walls.add(face);
                cell.add(face);
            }
            cell.add(rings.get(level - 1).reversed());
            cell.add(rings.get(level));
            cells.add(cell);
        }
        // walls holds every side quad plus the outer bottom and top caps; solve uses its vertices
        // only to bound the plane offset.
        walls.add(rings.getFirst().reversed());
        walls.add(rings.getLast());
        // Volume under a level plane at overflowY; a fill of 1 maps to this, so a full bottle is
        // level with overflowY rather than with the top ring.
        initialVolume = clip(1.0, 0.0, overflowY).volume;
    }

    public static Surface create(double fill, double tiltDegrees) {
        return REGULAR.solve(fill, tiltDegrees);
    }

    public static Surface create(double fill, double tiltDegrees, boolean wine) {
        return (wine ? WINE : REGULAR).solve(fill, tiltDegrees);
    }

    public static Surface createStew(double height, double remaining, double tiltDegrees) {
        return StewLiquid.create(height, remaining, tiltDegrees);
    }

    public static Surface slosh(double fill, double tilt, boolean wine, double roll) {
        return (wine ? WINE : REGULAR).solve(fill, tilt, roll);
    }

    public static Surface sloshMilk(double fill, double tilt, double roll) {
        return MILK.solve(fill, tilt, roll);
    }

    private Surface solve(double height, double tilt) { return solve(height, tilt, 0.0); }

    private Surface solve(double height, double tilt, double rollTilt) {
        double radians = Math.toRadians(tilt);
        // A unit normal: tilt turns it from +Y toward -Z and roll turns it toward +X; with tilt 0
        // and roll 0 it is (0, 1, 0) and the surface is level.
        double ny = Math.cos(radians) * Math.cos(Math.toRadians(rollTilt));
        double nz = -Math.sin(radians);
        double nx = Math.cos(radians) * Math.sin(Math.toRadians(rollTilt));
        // The offset range over all wall vertices: at min nothing lies below the plane, and at max
        // everything does.
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (List<Point> face : walls) {
            for (Point p : face) {
                double offset = nx * p.x + ny * p.y + nz * p.z;
                min = Math.min(min, offset);
                max = Math.max(max, offset);
            }
        }
        double target = initialVolume * Math.max(0.0, Math.min(1.0, height));
        // bisect the plane offset until the clipped volume matches the target
        for (int i = 0; i < 18; i++) {
            double middle = (min + max) * 0.5;
            // Clipped volume grows with the offset, so each halving keeps the target between min
            // and max; 18 halvings shrink the range about 262144 times.
            if (clip(nx, ny, nz, middle).volume < target) min = middle;
            else max = middle;
        }
        return clip(nx, ny, nz, (min + max) * 0.5);
    }

    private Surface clip(double ny, double nz, double offset) {
        return clip(0.0, ny, nz, offset);
    }

    private Surface clip(double nx, double ny, double nz, double offset) {
        List<List<Point>> faces = new ArrayList<>();
        double volume = 0.0;
        for (int level = 0; level < cells.size(); level++) {
            Surface cell = clipCell(cells.get(level), nx, ny, nz, offset);
            volume += cell.volume;
            for (List<Point> face : cell.faces) {
                // A face lying wholly on the shared ring plane between two cells is an inner seam
                // and is skipped; the outer bottom of cell 0 and the top of the last cell are
                // kept.
                double bottomS = profile[level][0];
                double topS = profile[level + 1][0];
                boolean seatedBottom = level > 0 && face.stream()
                        .allMatch(p -> Math.abs(p.y - bottomS) < 0.00000001);
                boolean seatedTop = level < cells.size() - 1 && face.stream()
                        .allMatch(p -> Math.abs(p.y - topS) < 0.00000001);
                if (!seatedBottom && !seatedTop) {
                    faces.add(face);
                }
            }
        }
        return new Surface(faces, volume, offset, ny, nz, nx);
    }

    static Surface clipCell(List<List<Point>> all, double ny, double nz, double offset) {
        return clipCell(all, 0.0, ny, nz, offset);
    }

    private static Surface clipCell(List<List<Point>> all, double nx, double ny, double nz,
                                    double offset) {
        List<List<Point>> clipped = new ArrayList<>();
        List<Point> cut = new ArrayList<>();
        for (List<Point> original : all) {
            List<Point> faceCut = new ArrayList<>();
            Point previous = original.getLast();
            double previousValue = nx * previous.x + ny * previous.y + nz * previous.z - offset;
            for (Point current : original) {
                double currentValue = nx * current.x + ny * current.y + nz * current.z - offset;
                // A sign change between neighbouring vertices means the edge crosses the plane at
                // t = previousValue / (previousValue - currentValue), so values -1 and 3 give t =
                // 0.25.
                if ((previousValue <= 0) != (currentValue <= 0)) {
                    Point hit = previous.lerp(current, previousValue / (previousValue - currentValue));
                    faceCut.add(hit);
                    // A crossing edge is shared by two faces and yields the same point twice, so
                    // points within 1e-7 of each other, summed over the axes, are kept once.
                    if (cut.stream().noneMatch(p -> Math.abs(p.x - hit.x)
                            + Math.abs(p.y - hit.y) + Math.abs(p.z - hit.z) < 0.0000001)) {
                        cut.add(hit);
                    }
                }
                if (currentValue <= 0) {
                    faceCut.add(current);
                }
                previous = current;
                previousValue = currentValue;
            }
            if (faceCut.size() >= 3) {
                clipped.add(faceCut);
            }
        }
        if (cut.size() >= 3) {
            double midX = cut.stream().mapToDouble(Point::x).average().orElse(0);
            double midY = cut.stream().mapToDouble(Point::y).average().orElse(0);
            double midZ = cut.stream().mapToDouble(Point::z).average().orElse(0);
            double lateral = Math.sqrt(ny * ny + nz * nz);
            double az = nz / lateral, bz = -ny / lateral;
            // Two axes lying in the cut plane; sorting by the atan2 of each point's coordinates
            // along them orders the points by angle around their centroid.
            double ax = ny * bz - nz * az, ay = -nx * bz, az2 = nx * az;
            // order the cut points around their centre to form the surface polygon
            cut.sort(Comparator.comparingDouble(p -> {
                double x = p.x - midX, y = p.y - midY, z = p.z - midZ;
                return Math.atan2(x * ax + y * ay + z * az2, y * az + z * bz);
            }));
            clipped.add(cut);
        }
        // Divergence theorem: the scalar triple products of each face's fan triangles with the
        // origin sum to six times the signed volume of the closed clipped cell, hence the division
        // by 6 and the absolute value.
        double six = 0.0;
        for (List<Point> face : clipped) {
            Point first = face.getFirst();
            for (int i = 1; i < face.size() - 1; i++) {
                Point second = face.get(i), third = face.get(i + 1);
                six += first.x * (second.y * third.z - second.z * third.y)
                        + first.y * (second.z * third.x - second.x * third.z)
                        + first.z * (second.x * third.y - second.y * third.x);
            }
        }
        return new Surface(clipped, Math.abs(six) / 6.0, offset, ny, nz, nx);
    }
}
