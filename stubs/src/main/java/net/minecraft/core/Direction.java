/*
 * Stand-in for Minecraft's Direction: the six block faces.
 */
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getStepX() { return x; }
    public int getStepY() { return y; }
    public int getStepZ() { return z; }

    /** The face whose normal is closest to the vector. */
    public static Direction getNearest(float dx, float dy, float dz) {
        Direction best = NORTH;
        // Starting from negative infinity, a zero vector yields DOWN; the game's Float.MIN_VALUE
        // start yields NORTH.
        float bestDot = Float.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            float dot = dx * direction.x + dy * direction.y + dz * direction.z;
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }
}
