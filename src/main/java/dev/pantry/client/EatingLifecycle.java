/*
 * Detects changes in the player, the level, whether the player is alive, a tick counter that runs
 * backwards, or the preference code, and clears every client eating animation and camera state
 * when one occurs. check runs at the start of first-person rendering; reset is also called
 * directly when preferences are set.
 */
package dev.pantry.client;

import dev.pantry.EatingModes;
import dev.pantry.UrgentUse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Resets client eating state when the player, world, life state, tick counter or preferences change. */
public final class EatingLifecycle {
    private static Object player, level; private static boolean alive;
    private static int lastTick = -1, lastPreferences = -1;
    private EatingLifecycle() {}

    public static void check() {
        Minecraft mc = Minecraft.getInstance(); LocalPlayer current = mc.player;
        boolean living = current != null && current.isAlive() && !current.isRemoved();
        int tick = current == null ? -1 : current.tickCount;
        int preferences = current == null ? -1 : EatingModes.preferences(current).networkCode();
        // A tick count lower than the last one means a fresh player entity, even when the
        // reference matches.
        if (player != current || level != mc.level || alive != living || tick < lastTick
                || preferences != lastPreferences) reset();
        // These values are recorded after any reset, so the next check compares against this
        // frame.
        player = current; level = mc.level; alive = living; lastTick = tick; lastPreferences = preferences;
    }

    public static void reset() {
        EatingToggle.reset(); CanHands.reset(); BreadHands.reset(); BerryHands.reset(); CrunchHands.reset();
        MelonHands.reset(); SnackHands.reset(); RawMeatHands.reset(); PoultryHands.reset();
        PotatoCamera.reset(); TaintedCamera.reset(); LiquidSlosh.reset(); ThirdPersonAnimations.reset();
        ThirdPersonFoodLayer.reset(); UrgentUse.resetVisuals();
    }
}
