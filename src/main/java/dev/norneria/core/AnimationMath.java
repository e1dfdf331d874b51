/*
 * Shared easing curves of the eating animations: a clamped smoothstep over a tick window, the
 * smoothstep of a bare value, and the mouth-contact pulse around bite ticks.
 */
package dev.norneria.core;

/** Easing helpers shared by the timelines and the renderers. */
public final class AnimationMath {
    private AnimationMath() {}

    /** 0 up to a, 1 from b, and a smoothstep in between. */
    public static float ease(float t, float a, float b) {
        return smooth((t - a) / (b - a));
    }

    /** The smoothstep of v after clamping it to 0..1. */
    public static float smooth(float v) {
        float x = Math.max(0F, Math.min(1F, v));
        return x * x * (3F - 2F * x);
    }

    /**
     * Opens over tick-9..tick-2 and closes over tick+1..tick+8 around each tick, combined by
     * maximum; no ticks give 0.
     */
    public static float mouthPulse(float t, int... ticks) {
        float pulse = 0F;
        for (int tick : ticks) {
            pulse = Math.max(pulse, ease(t, tick - 9, tick - 2) * (1F - ease(t, tick + 1, tick + 8)));
        }
        return pulse;
    }
}
