/*
 * Checks the curve functions CanRenderer uses for the can opening. smooth clamps its input to
 * 0..1, is exact at both ends and gives 0.5 at 0.5. lidAngle stays at zero early, turns negative,
 * and holds still from 0.75 on. tabPoint moves up and back, but not sideways, as the lid opens.
 */
package dev.pantry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The curves the can's opening and the hands rest on. */
class CanRendererTest {
    @Test
    void smoothIsClampedAndExactAtItsEnds() {
        assertEquals(0F, CanRenderer.smooth(-3F));
        assertEquals(0F, CanRenderer.smooth(0F));
        assertEquals(1F, CanRenderer.smooth(1F));
        assertEquals(1F, CanRenderer.smooth(7F));
        assertEquals(0.5F, CanRenderer.smooth(0.5F), 1e-6F);
    }

    @Test
    void theLidStaysShutThenFoldsBackAndTheTabRidesWithIt() {
        // Even 0.15 still reads as shut, so the lid starts folding only past that point.
        assertEquals(0F, CanRenderer.lidAngle(0F), 0F);
        assertEquals(0F, CanRenderer.lidAngle(0.15F), 0F);
        assertTrue(CanRenderer.lidAngle(0.5F) < 0F);
        assertEquals(CanRenderer.lidAngle(0.75F), CanRenderer.lidAngle(1F));
        Vector3f shut = CanRenderer.tabPoint(0F), open = CanRenderer.tabPoint(1F);
        // tabPoint returns a new Vector3f on each call, not one shared instance.
        assertNotSame(CanRenderer.tabPoint(0F), shut);
        assertTrue(open.y > shut.y + 3F, "the tab rises as the lid folds back");
        assertTrue(open.z < shut.z, "and moves toward the hinge at the back");
        assertEquals(shut.x, open.x, 1e-6F);
    }
}
