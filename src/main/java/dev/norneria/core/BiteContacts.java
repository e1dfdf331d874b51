/*
 * Maps each food profile key to a fixed, ordered array of bite contact points and answers lookups
 * by profile and bite index. Callers use count to learn how many bites a profile has and point to
 * get the contact for a given bite. Both reject unknown keys with IllegalArgumentException. The
 * table is built once when the class loads and never changes.
 */
package dev.norneria.core;

import java.util.Map;
import java.util.Set;

/** Bite contact points for each food profile, one per bite. */
public final class BiteContacts {
    /**
     * No instances; all access goes through the static lookups.
     */
    private BiteContacts() {}

    /**
     * Built with Map.ofEntries, so the map is unmodifiable and a duplicate key would make class
     * initialization fail. Array order is bite order, and the lengths differ: most profiles have
     * three points, rotten_flesh has two and spider_eye has one, which is what count reports.
     */
    private static final Map<String, BiteContact[]> POINTS = Map.ofEntries(
        Map.entry("apple", new BiteContact[] { new BiteContact(0.0F, 0.0F, 3.0F), new BiteContact(3.464102F, 0.0F, -2.0F), new BiteContact(-3.464102F, 0.0F, -2.0F) }),
        Map.entry("golden_apple", new BiteContact[] { new BiteContact(0.0F, 0.0F, 3.0F), new BiteContact(3.464102F, 0.0F, -2.0F), new BiteContact(-3.464102F, 0.0F, -2.0F) }),
        Map.entry("enchanted_golden_apple", new BiteContact[] { new BiteContact(0.0F, 0.0F, 3.0F), new BiteContact(3.464102F, 0.0F, -2.0F), new BiteContact(-3.464102F, 0.0F, -2.0F) }),
        Map.entry("cod", new BiteContact[] { new BiteContact(0.0F, 0.0F, 2.0F), new BiteContact(0.0F, 0.0F, -2.0F), new BiteContact(6.5F, 0.0F, 0.0F) }),
        Map.entry("cooked_cod", new BiteContact[] { new BiteContact(0.0F, 0.0F, 2.0F), new BiteContact(0.0F, 0.0F, -2.0F), new BiteContact(6.5F, 0.0F, 0.0F) }),
        Map.entry("salmon", new BiteContact[] { new BiteContact(0.0F, 0.0F, 2.0F), new BiteContact(0.0F, 0.0F, -2.0F), new BiteContact(7.5F, 0.0F, 0.0F) }),
        Map.entry("cooked_salmon", new BiteContact[] { new BiteContact(0.0F, 0.0F, 2.0F), new BiteContact(0.0F, 0.0F, -2.0F), new BiteContact(7.5F, 0.0F, 0.0F) }),
        Map.entry("tropical_fish", new BiteContact[] { new BiteContact(0.0F, 0.0F, 2.0F), new BiteContact(0.0F, 0.0F, -2.0F), new BiteContact(6.5F, 0.0F, 0.0F) }),
        Map.entry("pufferfish", new BiteContact[] { new BiteContact(0.0F, -3.5F, 3.5F), new BiteContact(0.0F, -3.5F, -3.5F), new BiteContact(0.0F, 1.5F, 5.0F) }),
        Map.entry("carrot", new BiteContact[] { new BiteContact(0.0F, -5.5F, 0.0F), new BiteContact(0.0F, -2.5F, 0.0F), new BiteContact(0.0F, 0.0F, 0.0F) }),
        Map.entry("golden_carrot", new BiteContact[] { new BiteContact(0.0F, -5.5F, 0.0F), new BiteContact(0.0F, -2.5F, 0.0F), new BiteContact(0.0F, 0.0F, 0.0F) }),
        Map.entry("beetroot", new BiteContact[] { new BiteContact(0.0F, -5.5F, 0.0F), new BiteContact(0.0F, -2.5F, 0.0F), new BiteContact(0.0F, 0.0F, 0.0F) }),
        Map.entry("potato", new BiteContact[] { new BiteContact(-5.0F, 0.5F, 0.0F), new BiteContact(-1.5F, -0.25F, 0.0F), new BiteContact(1.5F, -0.25F, 0.0F) }),
        Map.entry("baked_potato", new BiteContact[] { new BiteContact(-5.0F, 0.5F, 0.0F), new BiteContact(-1.5F, -0.25F, 0.0F), new BiteContact(1.5F, -0.25F, 0.0F) }),
        Map.entry("poisonous_potato", new BiteContact[] { new BiteContact(-5.0F, 0.5F, 0.0F), new BiteContact(-1.5F, -0.25F, 0.0F), new BiteContact(1.5F, -0.25F, 0.0F) }),
        Map.entry("chorus_fruit", new BiteContact[] { new BiteContact(-3.5F, 0.5F, -0.5F), new BiteContact(-1.5F, -0.25F, 0.0F), new BiteContact(1.5F, -0.25F, 0.0F) }),
        Map.entry("melon_slice", new BiteContact[] { new BiteContact(0.0F, 2.5F, 0.0F), new BiteContact(-3.0F, 2.5F, 0.0F), new BiteContact(3.0F, 2.5F, 0.0F) }),
        Map.entry("cookie", new BiteContact[] { new BiteContact(-5.5F, 0.25F, 0.5F), new BiteContact(-4.0F, 0.25F, -4.25F), new BiteContact(1.5F, -0.5F, -2.25F) }),
        Map.entry("rotten_flesh", new BiteContact[] { new BiteContact(-6.0F, 0.0F, 0.0F), new BiteContact(0.0F, 0.0F, 0.0F) }),
        Map.entry("spider_eye", new BiteContact[] { new BiteContact(-2.5F, 0.0F, 0.0F) }));

    /**
     * Bite indexes outside the array are clamped rather than rejected. For spider_eye, any bite,
     * including -1 or 5, returns its only point, and rotten_flesh bite 2 returns its second point.
     * Only the element is handed out, never the backing array.
     */
    public static BiteContact point(String profile, int bite) { BiteContact[] points = POINTS.get(profile); if (points == null) throw new IllegalArgumentException("Unknown bite profile: " + profile); return points[Math.max(0, Math.min(points.length - 1, bite))]; }
    /**
     * Uses the same unknown-profile check as point. The length is the number of distinct contact
     * points, so bite indexes 0 to count minus 1 map one to one.
     */
    public static int count(String profile) { BiteContact[] points = POINTS.get(profile); if (points == null) throw new IllegalArgumentException("Unknown bite profile: " + profile); return points.length; }
    /**
     * This is the key set of an immutable map, so callers cannot add profiles through it, and its
     * iteration order is not fixed.
     */
    public static Set<String> profiles() { return POINTS.keySet(); }
}
