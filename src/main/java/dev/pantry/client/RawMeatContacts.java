/*
 * Returns fresh Vector3f copies of the shared contact profile points, so callers can scale and
 * rotate them in place without changing the profiles.
 */
package dev.pantry.client;

import dev.norneria.core.RawMeatContactProfiles;

import org.joml.Vector3f;

public final class RawMeatContacts {
    public static Vector3f point(String key, int bite) {
        return new Vector3f(RawMeatContactProfiles.point(key, bite));
    }

    public static Vector3f cut(String key, int bite) {
        return new Vector3f(RawMeatContactProfiles.cut(key, bite));
    }
}
