/*
 * Derives the stage, bite index and mouth piece, plus eased reach, twist and recoil amounts, for
 * the red meat animation from an elapsed frame count.
 */
package dev.norneria.core;

/** Frame timeline shared by raw and cooked red meat. */
public final class RawMeatTimeline {
    public static final int DURATION = 102;
    private RawMeatTimeline() {}
    public static int stage(float t) { return t < 32 ? 0 : t < 78 ? 1 : t < 94 ? 2 : 3; }
    /**
     * The bite advances at frames 64 and 84, between the stage changes at 32, 78 and 94, so bite 1
     * starts while stage 1 is still running.
     */
    public static int bite(float t) { return t < 64 ? 0 : t < 84 ? 1 : 2; }
    /** 0 during the first mouth window, 1 during the second, otherwise -1. */
    public static int mouthPiece(float t) {
        return t >= 32 && t < 62 ? 0 : t >= 78 && t < 82 ? 1 : -1;
    }
    public static float ease(float t, float a, float b) { return AnimationMath.ease(t, a, b); }
    public static float reach(float t) {
        return Math.max(ease(t, 7, 19) * (1 - ease(t, 32, 38)),
            Math.max(ease(t, 64, 70) * (1 - ease(t, 78, 82)), ease(t, 85, 92) * (1 - ease(t, 94, 99))));
    }
    public static float twist(float t) { return 58 * ease(t, 21, 31) * (1 - ease(t, 33, 43)) + 48 * ease(t, 71, 77) * (1 - ease(t, 79, 84)); }
    public static float recoil(float t) { return ease(t, 32, 34) * (1 - ease(t, 37, 46)) + ease(t, 78, 80) * (1 - ease(t, 81, 85)); }
}
