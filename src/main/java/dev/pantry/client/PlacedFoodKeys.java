/*
 * Two key bindings send a food placement request when they are released. While a key is held,
 * scrolling changes how many items that key will place. tick must run every client tick, because
 * it finds releases by comparing against the previous tick's key state. scroll returns true when
 * it used the scroll input.
 */
package dev.pantry.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.pantry.EatingNetwork;
import dev.pantry.PlaceableFoods;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.lwjgl.glfw.GLFW;

public final class PlacedFoodKeys {
    public static final KeyMapping PLACE_ONE = new KeyMapping(
            "key.pantry.place_food", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B,
            "key.categories.pantry");
    public static final KeyMapping PLACE_DISPLAY = new KeyMapping(
            "key.pantry.place_food_display", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            "key.categories.pantry");

    /**
     * The counts stay between uses; the physical count wraps within 1..8 and the display count
     * within 1..64.
     */
    private static int physicalCount = 1;
    private static int displayCount = 8;
    private static boolean physicalWasDown;
    private static boolean displayWasDown;

    private PlacedFoodKeys() {}

    public static void tick() {
        boolean physicalDown = PLACE_ONE.isDown();
        boolean displayDown = PLACE_DISPLAY.isDown();
        // Requests are sent on release and not on press, so the count can be scrolled while the
        // key is held. If both keys are released in the same tick, both requests are sent.
        if (physicalWasDown && !physicalDown) request(false, physicalCount);
        if (displayWasDown && !displayDown) request(true, displayCount);
        physicalWasDown = physicalDown;
        displayWasDown = displayDown;
    }

    public static boolean scroll(double amount) {
        if (amount == 0.0) return false;
        // When both keys are held, scrolling changes the display count.
        boolean display = PLACE_DISPLAY.isDown();
        if (!display && !PLACE_ONE.isDown()) return false;
        int step = amount > 0.0 ? 1 : -1;
        if (display) displayCount = cycle(displayCount, step, 64);
        else physicalCount = cycle(physicalCount, step, 8);

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // The true flag shows the count above the hotbar instead of in chat.
            mc.player.displayClientMessage(Component.translatable(
                    display ? "message.pantry.display_count"
                            : "message.pantry.physical_count",
                    display ? displayCount : physicalCount), true);
        }
        return true;
    }

    /**
     * Wraps at both ends: 8 + 1 with a maximum of 8 gives 1, and 1 - 1 gives 8.
     */
    private static int cycle(int current, int step, int maximum) {
        int next = current + step;
        if (next > maximum) return 1;
        if (next < 1) return maximum;
        return next;
    }

    private static void request(boolean display, int count) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is sent while a screen is open or when the crosshair is not on a block.
        if (mc.player == null || mc.level == null || mc.screen != null
                || !(mc.hitResult instanceof BlockHitResult)
                || mc.hitResult.getType() != HitResult.Type.BLOCK) {
            return;
        }
        // The main hand wins; the off hand is used only when the main hand holds nothing
        // placeable, and if neither hand does, nothing is sent.
        InteractionHand hand = PlaceableFoods.contains(mc.player.getMainHandItem())
                ? InteractionHand.MAIN_HAND
                : PlaceableFoods.contains(mc.player.getOffhandItem())
                        ? InteractionHand.OFF_HAND : null;
        if (hand != null) EatingNetwork.sendPlacement(hand == InteractionHand.OFF_HAND, display, count);
    }
}
