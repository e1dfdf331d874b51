/*
 * Turns toggle input mode into the continuous use-key signal that consumption expects. beforeInput
 * runs each input pass: it drops a latch that no longer matches the player's use, and it treats a
 * fresh press while latched as a release. afterInput latches once a use of an animated consumable
 * has begun. useDown and blockStart then report to the game whether use is held and whether a new
 * use must not start.
 */
package dev.pantry.client;

import dev.pantry.EatingMovement;
import dev.norneria.core.EatingPreferences;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Adapts toggle input to Minecraft's continuous "use down" consumption model. */
public final class EatingToggle {
    /**
     * latched means toggle use is active; previousDown is the key state on the last pass; blocked
     * ignores the key until it is let go.
     */
    private static boolean latched, previousDown, blocked;
    private static ItemStack stack = ItemStack.EMPTY;
    private static InteractionHand hand;
    private EatingToggle() {}

    public static void reset() {
        Minecraft mc = Minecraft.getInstance();
        latched = false; stack = ItemStack.EMPTY; hand = null;
        // A key already held at reset stays blocked, so it cannot immediately start or latch a new
        // use.
        blocked = mc.options.keyUse.isDown(); previousDown = blocked;
    }

    public static void validate() {
        Minecraft mc = Minecraft.getInstance(); LocalPlayer p = mc.player;
        // The latch holds only while the same stack object is still in use in the same hand, no
        // screen is open and toggle mode is still selected; otherwise use is released.
        if (!latched || p != null && p.isAlive() && !p.isRemoved() && mc.screen == null
                && p.isUsingItem() && p.getUsedItemHand() == hand
                && p.getItemInHand(hand) == stack
                && EatingClientConfig.get().inputMode() == EatingPreferences.Input.TOGGLE) return;
        if (p != null && p.isUsingItem() && mc.gameMode != null) mc.gameMode.releaseUsingItem(p);
        reset();
    }

    /** Observes a fresh press of the use key; a press while latched releases the item. */
    public static void beforeInput() {
        validate();
        Minecraft mc = Minecraft.getInstance(); boolean down = mc.options.keyUse.isDown();
        if (!down) blocked = false;
        // Only the press edge counts; holding the key across passes does nothing further.
        if (down && !previousDown && latched) {
            if (mc.player != null && mc.gameMode != null) mc.gameMode.releaseUsingItem(mc.player);
            reset(); blocked = true;
        }
        previousDown = down;
    }

    /** Latches the current use in toggle mode when the used item is an animated consumable. */
    public static void afterInput() {
        Minecraft mc = Minecraft.getInstance(); LocalPlayer p = mc.player;
        if (blocked || latched || p == null || !p.isAlive() || !p.isUsingItem()
                || EatingClientConfig.get().inputMode() != EatingPreferences.Input.TOGGLE
                || !EatingMovement.isAnimatedConsumable(p.getUseItem())) return;
        latched = true; hand = p.getUsedItemHand(); stack = p.getItemInHand(hand);
    }

    public static boolean useDown(boolean physical) {
        return EatingClientConfig.get().inputMode() == EatingPreferences.Input.HOLD
                ? physical : !blocked && (physical || latched);
    }

    public static boolean blockStart() {
        return blocked && EatingClientConfig.get().inputMode() == EatingPreferences.Input.TOGGLE;
    }
}
