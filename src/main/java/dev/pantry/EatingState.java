/*
 * Reads and writes the per-entity preference code used by EatingModes.
 */
package dev.pantry;

/** Entity-side storage for the eating preference code. */
public interface EatingState {
    int pantry$preferences();
    void pantry$preferences(int preferences);
}
