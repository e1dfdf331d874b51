/*
 * Turns a shared bite contact, looked up by tag and bite index, into a new JOML vector for the
 * third-person food model.
 */
package dev.pantry.client;

import dev.norneria.core.BiteContact;
import dev.norneria.core.BiteContacts;

import org.joml.Vector3f;

/** Third-person food model's bite contact points. */
public final class ThirdPersonBiteContacts {
    private ThirdPersonBiteContacts() {
    }

    public static Vector3f point(String tag, int bite) {
        BiteContact contact = BiteContacts.point(tag, bite);
        return new Vector3f(contact.x(), contact.y(), contact.z());
    }
}
