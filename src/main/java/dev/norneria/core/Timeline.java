/*
 * Turns an elapsed frame count into an integer stage, either by counting the frames already passed
 * or by counting whole cycles.
 */
package dev.norneria.core;

/** Stage counters for animations driven by elapsed frames. */
public final class Timeline {
    private Timeline() {}

    /** Counts how many of the given frames the elapsed time has reached. */
    public static int completed(float elapsed, int... frames) {
        int stage = 0;
        for (int frame : frames) if (elapsed >= frame) stage++;
        return stage;
    }

    /** Stage 0 before firstFrame, then one more per cycle, clamped to maximum. */
    public static int cyclicStage(float elapsed, float firstFrame, float cycle, int maximum) {
        if (cycle <= 0f) throw new IllegalArgumentException("cycle must be positive");
        // Floor matters here: elapsed 10, first 24 and cycle 50 give floor(-0.28)+1 = 0, whereas
        // an int cast would give 1.
        int stage = (int) Math.floor((elapsed - firstFrame) / cycle) + 1;
        return Math.max(0, Math.min(maximum, stage));
    }
}
