/*
 * Timing curves for urgent eating, all in ticks: a clamped smoothstep, short chewing recoils, and
 * fixed entry and exit windows.
 */
package dev.pantry.client;

/** Procedural motion language of the urgent mouth contact. */
public final class UrgentMotion {
    private UrgentMotion() {
    }

    public static float ease(float value, float begin, float end) {
        float t = Math.max(0F, Math.min(1F, (value - begin) / (end - begin)));
        return t * t * (3F - 2F * t);
    }

    /**
     * Rises over 0.8 ticks after contact and falls over the next 1.6. For example, contact 11
     * peaks at 11.8 and is back to 0 at 13.4.
     */
    public static float recoil(float time, float contact) {
        return ease(time, contact, contact + .8F) * (1F - ease(time, contact + .8F, contact + 2.4F));
    }

    public static float chewing(float time, float... contacts) {
        float value = 0F;
        for (float contact : contacts) {
            value += recoil(time, contact);
        }
        return value;
    }

    public static float enter(float time) {
        return ease(time, 0F, 4F);
    }

    public static float exit(float time, float duration) {
        return ease(time, duration - 3F, duration);
    }
}
