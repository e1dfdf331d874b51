/*
 * Holds the player's eating settings as an immutable record and normalizes every value in the
 * compact constructor. Nulls fall back to DEFAULT, and the two placed-food numbers are kept within
 * their bounds. load and properties convert to and from string Properties. networkCode and
 * fromNetwork pack only the visual mode and animation style into one small integer. The with
 * methods build modified copies that pass through the same normalization.
 */
package dev.norneria.core;

import java.util.Properties;

/** Persisted eating presentation, animation and input settings. */
public record EatingPreferences(Visual visualMode, Style animationStyle, Input inputMode,
                                int placedFoodLodCount, int placedFoodDetailDistance) {
    /**
     * The ordinals of Visual and Style feed networkCode, so reordering or adding constants changes
     * the codes sent over the network.
     */
    public enum Visual { THREE_D, TWO_D }
    public enum Style { IMMERSIVE, ADAPTIVE, FAST }
    public enum Input { HOLD, TOGGLE }
    /**
     * All of its own arguments are non-null, so the compact constructor's null fallbacks, which
     * read DEFAULT, are never reached while DEFAULT is still being built.
     */
    public static final EatingPreferences DEFAULT = new EatingPreferences(Visual.THREE_D,
        Style.ADAPTIVE, Input.HOLD, 24, 12);
    public static final int MIN_LOD_COUNT = 4;
    public static final int MAX_LOD_COUNT = 128;
    public static final int MIN_DETAIL_DISTANCE = 4;
    public static final int MAX_DETAIL_DISTANCE = 32;
    public EatingPreferences(Visual visualMode, Style animationStyle, Input inputMode) {
        this(visualMode, animationStyle, inputMode, DEFAULT.placedFoodLodCount,
            DEFAULT.placedFoodDetailDistance);
    }
    /**
     * Out-of-range numbers are clamped instead of rejected: a LOD count of 200 becomes 128, and a
     * detail distance of 0 becomes 4.
     */
    public EatingPreferences {
        if (visualMode == null) visualMode = DEFAULT.visualMode;
        if (animationStyle == null) animationStyle = DEFAULT.animationStyle;
        if (inputMode == null) inputMode = DEFAULT.inputMode;
        placedFoodLodCount = clamp(placedFoodLodCount, MIN_LOD_COUNT, MAX_LOD_COUNT);
        placedFoodDetailDistance = clamp(placedFoodDetailDistance, MIN_DETAIL_DISTANCE,
            MAX_DETAIL_DISTANCE);
    }

    /**
     * Visual ordinal times three plus style ordinal gives 0 to 5; for example, TWO_D with FAST is
     * 1*3+2 = 5. Input mode and the placed-food values are not encoded.
     */
    public int networkCode() { return visualMode.ordinal() * 3 + animationStyle.ordinal(); }
    public static boolean validNetworkCode(int code) { return code >= 0 && code < 6; }
    /**
     * Reverses networkCode: code 5 gives TWO_D (5/3) and FAST (5%3), with HOLD input and default
     * placed-food values. Any code outside 0 to 5 yields DEFAULT.
     */
    public static EatingPreferences fromNetwork(int code) {
        return validNetworkCode(code) ? new EatingPreferences(Visual.values()[code / 3],
            Style.values()[code % 3], Input.HOLD) : DEFAULT;
    }

    /** Only the 3D presentation can be fast; ADAPTIVE is fast only in danger. */
    public boolean fast(boolean danger) {
        return visualMode == Visual.THREE_D
            && (animationStyle == Style.FAST || animationStyle == Style.ADAPTIVE && danger);
    }

    /**
     * Enum names must match exactly, including case. A missing property arrives as null and, like
     * an unknown name, returns the fallback.
     */
    private static <T extends Enum<T>> T parse(Class<T> type, String value, T fallback) {
        try { return Enum.valueOf(type, value); } catch (IllegalArgumentException | NullPointerException ignored) { return fallback; }
    }

    public static EatingPreferences load(Properties p) {
        // Only the exact string "2D" selects TWO_D. Anything else, including a missing key, means
        // THREE_D, which matches the "3D" and "2D" strings that properties writes.
        Visual visual = "2D".equals(p.getProperty("visualMode")) ? Visual.TWO_D : Visual.THREE_D;
        return new EatingPreferences(visual,
            parse(Style.class, p.getProperty("animationStyle"), DEFAULT.animationStyle),
            parse(Input.class, p.getProperty("inputMode"), Input.HOLD),
            number(p, "placedFoodLodCount", DEFAULT.placedFoodLodCount),
            number(p, "placedFoodDetailDistance", DEFAULT.placedFoodDetailDistance));
    }

    public Properties properties() {
        Properties p = new Properties();
        p.setProperty("visualMode", visualMode == Visual.THREE_D ? "3D" : "2D");
        p.setProperty("animationStyle", animationStyle.name());
        p.setProperty("inputMode", inputMode.name());
        p.setProperty("placedFoodLodCount", Integer.toString(placedFoodLodCount));
        p.setProperty("placedFoodDetailDistance", Integer.toString(placedFoodDetailDistance));
        return p;
    }

    public EatingPreferences withVisual(Visual value) {
        return new EatingPreferences(value, animationStyle, inputMode, placedFoodLodCount,
            placedFoodDetailDistance);
    }
    public EatingPreferences withStyle(Style value) {
        return new EatingPreferences(visualMode, value, inputMode, placedFoodLodCount,
            placedFoodDetailDistance);
    }
    public EatingPreferences withInput(Input value) {
        return new EatingPreferences(visualMode, animationStyle, value, placedFoodLodCount,
            placedFoodDetailDistance);
    }
    public EatingPreferences withPlacedFoodLod(int count, int distance) {
        return new EatingPreferences(visualMode, animationStyle, inputMode, count, distance);
    }

    /**
     * Missing or non-numeric values fall back. Numbers that parse but are out of range are clamped
     * later by the constructor.
     */
    private static int number(Properties p, String key, int fallback) {
        try { return Integer.parseInt(p.getProperty(key)); } catch (NumberFormatException | NullPointerException ignored) { return fallback; }
    }
    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
}
