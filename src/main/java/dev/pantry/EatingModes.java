/*
 * Stores an entity's preference code on entities that implement EatingState and decodes it into
 * EatingPreferences. custom() gates the other use handlers: it is true only for living,
 * not-removed entities whose visual mode is THREE_D. apply accepts only valid codes. When the code
 * changes, it stops the current use before storing, so a use never spans two modes.
 */
package dev.pantry;

import dev.norneria.core.EatingPreferences;

import net.minecraft.world.entity.LivingEntity;

/** Reads and applies an entity's eating preferences. */
public final class EatingModes {
    private EatingModes() {}

    public static EatingPreferences preferences(LivingEntity entity) {
        // Entities without EatingState always get DEFAULT.
        return entity instanceof EatingState state
                ? EatingPreferences.fromNetwork(state.pantry$preferences())
                : EatingPreferences.DEFAULT;
    }

    public static boolean custom(LivingEntity entity) {
        return entity != null && entity.isAlive() && !entity.isRemoved()
                && preferences(entity).visualMode() == EatingPreferences.Visual.THREE_D;
    }

    public static void apply(LivingEntity entity, int code) {
        if (!EatingPreferences.validNetworkCode(code)
                || !(entity instanceof EatingState state)) return;

        // A changed mode interrupts the current use before it is stored.
        if (state.pantry$preferences() != code) {
            entity.stopUsingItem();
            state.pantry$preferences(code);
        }
    }
}
