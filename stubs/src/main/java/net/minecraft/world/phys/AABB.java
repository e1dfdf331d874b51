/*
 * Stand-in for Minecraft's AABB: an axis-aligned box.
 */
package net.minecraft.world.phys;

/**
 * Corners are kept as given, whereas Minecraft's constructor sorts each pair.
 */
public record AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public AABB inflate(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    /** Where the segment from one point to the other first enters the box, if it does. */
    public java.util.Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double enter = 0, leave = 1;
        double[] start = {from.x, from.y, from.z}, step = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {minX, minY, minZ}, max = {maxX, maxY, maxZ};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(step[axis]) < 1.0E-9) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return java.util.Optional.empty();
                continue;
            }
            double a = (min[axis] - start[axis]) / step[axis], b = (max[axis] - start[axis]) / step[axis];
            enter = Math.max(enter, Math.min(a, b));
            leave = Math.min(leave, Math.max(a, b));
        }
        // A segment starting inside the box returns its start point here, whereas Minecraft's clip
        // gives empty then.
        if (enter > leave) return java.util.Optional.empty();
        return java.util.Optional.of(new Vec3(from.x + step[0] * enter, from.y + step[1] * enter, from.z + step[2] * enter));
    }

    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }
}
