/*
 * Per-berry center offsets, in mesh units, for sweet and glow berries.
 */
package dev.pantry.client;

public final class BerryGeometry {
    public static final float[][] SWEET = {{-2f, 2.5f, 0f}, {2.5f, 1.5f, -1f}, {1.5f, -2f, 1.5f}};
    public static final float[][] GLOW = {{-1.5f, -1f, 0f}, {1.5f, -1.5f, .5f}};
}
