/*
 * Exposes a packed urgent-use clock and the last damage tick for UrgentUse.
 */
package dev.pantry;

public interface UrgentState {
    int pantry$urgentClock();
    int pantry$lastDamageTick();
}
