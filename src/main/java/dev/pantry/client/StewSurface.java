/*
 * Gives the broth floor at a bowl position, higher near the rim, and a broth cube's top lowered by
 * a scoop hole.
 */
package dev.pantry.client;

/** Broth floor and scoop heights inside the stew bowl. */
public final class StewSurface {
    private StewSurface() {}

    public static float floor(float x, float z) {
        x = Math.abs(x); z = Math.abs(z);
        return x > 3.5f || z > 3.5f || x > 2.5f && z > 2.5f ? 2.05f : .85f;
    }

    public static float scoopTop(float settled, float hole, float floor) {
        float available = Math.max(0f, settled - floor - .025f);
        float depth = Math.min(.65f, available * .85f);
        // Example: settled 3.5, floor .85, hole 1 gives depth min(.65, 2.625 × .85) = .65 and top
        // 2.85; the top never drops below floor + .025.
        return Math.max(floor + .025f, settled - hole * depth);
    }
}
