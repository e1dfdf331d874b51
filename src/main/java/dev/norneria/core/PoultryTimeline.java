/*
 * Maps elapsed frames of the poultry animation onto authored keyframe times and derives stage,
 * strain, bite and turn weights from eased frame windows.
 */
package dev.norneria.core;

/** Frame timeline of the poultry eating animation. */
public final class PoultryTimeline {
    public static final int DURATION = 190;
    public static float authoredTime(float real) {
        // The authored clock holds still during real frames 22–30 and 80–88, so real 50 gives 42
        // and real 100 gives 84.
        return real < 22 ? real : real < 30 ? 22 : real < 80 ? real - 8 : real < 88 ? 72 : real - 16;
    }
    public static float strain(float t) { return Math.max(ease(t, 20, 22) * (1 - ease(t, 24, 30)), ease(t, 70, 72) * (1 - ease(t, 74, 80))); }
    public static final int[] TEAR = {24, 74};
    public static final int[] EAT = {38, 88};
    public static final int[] THROW = {44, 94};
    public static int stage(float t) { return t < 24 ? 0 : t < 74 ? 1 : t < 124 ? 2 : t < 158 ? 3 : 4; }
    public static float ease(float t, float a, float b) { return AnimationMath.ease(t, a, b); }
    public static float bodyBite(float t) {
        return Math.max(ease(t, 114, 122) * (1 - ease(t, 126, 132)), ease(t, 148, 156) * (1 - ease(t, 160, 164)));
    }
    public static float turn(float t) { return ease(t, 132, 146); }
}
