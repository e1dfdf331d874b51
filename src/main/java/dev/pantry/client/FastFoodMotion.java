/*
 * Supplies timing curves and poses for the quick eating animations of stew, cookies, pumpkin pie
 * and berries. Every curve is built from ease, which maps a tick window onto CanRenderer.smooth,
 * so each animation is a sum or product of overlapping windows measured in ticks since use began.
 * Stew progress is passed to nested renders through a thread-local that exists only while stew
 * draws its callback. The other method draws whatever sits in the hand not being used, pointed
 * from the wrist toward a resting spot beside the view.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Eased timing curves and poses for the fast-food eating animations. */
public final class FastFoodMotion {
    /**
     * Holds a value only inside stew; null everywhere else, which is how drinkingStew tells
     * whether a stew draw is in progress.
     */
    private static final ThreadLocal<Float> STEW = new ThreadLocal<>();

    /**
     * Runs the draw with the stew drinking progress (eased over ticks 9 to 27) visible to nested renders, and clears
     * it afterwards.
     */
    public static void stew(float time, Runnable draw) {
        STEW.set(ease(time, 9.0F, 27.0F));
        try {
            draw.run();
        } finally {
            // Removing in finally keeps a thrown draw from leaving a stale progress value for
            // later renders on this thread.
            STEW.remove();
        }
    }

    public static boolean drinkingStew() {
        return STEW.get() != null;
    }

    public static float stewConsumed() {
        // Reads twice but cannot see a different value, because only this thread's own stew call
        // sets it.
        return STEW.get() == null ? 0F : STEW.get();
    }

    public static void other(
            LocalPlayer player,
            RenderHandEvent event,
            PoseStack pose,
            Vector3f wrist,
            boolean left) {
        // Picks the opposite hand to the one in use, so a player eating from the main hand gets
        // the off-hand item drawn here.
        InteractionHand hand = player.getUsedItemHand() == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;
        ItemStack item = player.getItemInHand(hand);
        if (item.isEmpty()) {
            return;
        }

        PantryBuffers buffers = new PantryBuffers(event.getMultiBufferSource(), true);
        Vector3f rest = new Vector3f(left ? -0.58F : 0.58F, -0.82F, -0.4F);
        // JOML sub changes rest in place; the normalized result is the direction from the wrist to
        // the resting spot.
        Vector3f toward = rest.sub(wrist).normalize();
        pose.pushPose();
        pose.translate(wrist.x, wrist.y, wrist.z);
        // Turns the item's downward axis onto that direction, so the item hangs from the wrist
        // toward the rest point.
        pose.mulPose(new Quaternionf().rotationTo(new Vector3f(0.0F, -1.0F, 0.0F), toward));
        pose.scale(0.7F, 0.7F, 0.7F);
        ItemDisplayContext context = left
                ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
        buffers.submitItem(pose, item, context, player, CanHands.firstPersonLight(event), 0);
        pose.popPose();
    }

    public static float ease(float time, float start, float end) {
        // The raw fraction is 0 at start and 1 at end; for example time 18 in a 9 to 27 window
        // gives 0.5 before smoothing.
        return CanRenderer.smooth((time - start) / (end - start));
    }

    /** Global tick frames: cookie bites at 10 and 22; pumpkin pie at 11, 21, and 29. */
    public static int snackStage(boolean cookie, float time) {
        // For example, pie at time 15 is stage 1, and pie at 29 or later is stage 3, while a
        // cookie never passes stage 2.
        return cookie
                ? time < 10F ? 0 : time < 22F ? 1 : 2
                : time < 11F ? 0 : time < 21F ? 1 : time < 29F ? 2 : 3;
    }

    public static float edge(boolean cookie, float time) {
        // A cookie edge rises from -5.5 toward 0 over ticks 11 to 17; a pie edge starts at -6,
        // gains 3.5 over 12 to 17 and 4 more over 22 to 26, ending near 1.5.
        return cookie
                ? -5.5F + 5.5F * ease(time, 11.0F, 17.0F)
                : -6.0F + 3.5F * ease(time, 12.0F, 17.0F) + 4.0F * ease(time, 22.0F, 26.0F);
    }

    public static float reach(boolean cookie, float time) {
        float rise = ease(time, 0.0F, cookie ? 8.0F : 9.0F);
        // Rises over ticks 10 to 13 and falls over 14 to 20, so at its peak reach drops to 0.68 of
        // the raised height.
        float bite = ease(time, 10.0F, 13.0F) * (1.0F - ease(time, 14.0F, 20.0F));
        return rise * (1.0F - 0.32F * bite);
    }

    public static String snackKey(boolean cookie, float time) {
        // For example, a cookie at time 12 gives cookie_fast_1.
        return (cookie ? "cookie" : "pumpkin_pie") + "_fast_" + snackStage(cookie, time);
    }

    /** Each serving briefly bumps the hand to alternating sides; the offset fades out between ticks 11 and 13. */
    public static Vector3f gather(float time, int servings) {
        Vector3f pile = new Vector3f();
        for (int i = 0; i < servings; i++) {
            // Serving i is centered on tick 6 + 2i: serving 0 appears over ticks 5 to 7 and
            // settles over 7 to 9, and serving 1 is centered on tick 8, pushing to the other side.
            float base = 6 + i * 2;
            float born = ease(time, base - 1.0F, base + 1.0F);
            float settled = born * (1.0F - ease(time, base + 1.0F, base + 3.0F));
            float side = i % 2 == 0 ? 1.0F : -1.0F;
            pile.add(0.075F * side * settled, 0.115F * settled, 0.035F * settled);
        }
        return pile.mul(1.0F - ease(time, 11.0F, 13.0F));
    }

    public static Vector3f berryPalm(float time, int servings) {
        // Grows over the same ticks 11 to 13 in which gather fades, so the hand swaps its pile
        // motion for a reload offset.
        Vector3f reload = new Vector3f(0.3F, -0.18F, -0.08F).mul(ease(time, 11.0F, 13.0F));
        // The two lerps run in order: toward the raised pose over ticks 13 to 16, then down to the
        // final pose over 16 to 23, which overlaps berryFlight's window.
        return gather(time, servings).add(reload)
                .lerp(new Vector3f(0.08F, 0.19F, 0.2F), ease(time, 13.0F, 16.0F))
                .lerp(new Vector3f(0.4F, -0.32F, 0.05F), ease(time, 16.0F, 23.0F));
    }

    public static float berryFlight(float time) {
        return ease(time, 16.0F, 20.0F);
    }
}
