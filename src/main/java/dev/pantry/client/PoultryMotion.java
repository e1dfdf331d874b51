/*
 * Shared geometry and timing helpers for the poultry models: species checks, scales, the model
 * key, grip and contact points, urgent-clock phases and the shared orientation. Each vector getter
 * returns a new Vector3f, so callers may mutate the result.
 */
package dev.pantry.client;

import dev.pantry.PoultryUse;
import dev.norneria.core.PoultryProfiles;
import dev.norneria.core.PoultryTimeline;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Scale, rotation, and contact points shared by the poultry third-person and first-person models. */
public final class PoultryMotion {

    public static final float SCALE = 0.028f;
    public static final float THIRD_SCALE = 0.43f;

    /**
     * The model-space center of the urgent piece, chosen per species.
     */
    public static Vector3f fastCenter(ItemStack stack) {
        return chicken(stack) ? new Vector3f(-0.3563536f, 1.301105f, 0f)
                : new Vector3f(-0.1869565f, 0.7608696f, 0f);
    }

    /**
     * Stage 0 is returned before real 8 and 3 from then on.
     */
    public static int fastStage(float real) {
        if (real < 8f) return 0;
        return 3;
    }

    /**
     * The pull runs over real 8–15 and overlaps the eat phase over 11–20.
     */
    public static float fastPull(float real) {
        return ease(real, 8f, 15f);
    }

    public static float fastEat(float real) {
        return ease(real, 11f, 20f);
    }

    public static Vector3f fastLegGrip() {
        return new Vector3f(7f, 0.5f, 0f);
    }

    public static Vector3f fastHeadGrip() {
        return new Vector3f(-4f, 0.5f, 0f);
    }

    /**
     * Only raw and cooked chicken count. Every other stack gets SCALE and THIRD_SCALE.
     */
    public static boolean chicken(ItemStack stack) {
        return stack.is(Items.CHICKEN) || stack.is(Items.COOKED_CHICKEN);
    }

    public static float scale(ItemStack stack) {
        return chicken(stack) ? 0.034f : SCALE;
    }

    public static float thirdScale(ItemStack stack) {
        return chicken(stack) ? 0.52f : THIRD_SCALE;
    }

    /**
     * The key gets a "cooked_" prefix for cooked stacks, then "rabbit" for rabbit items and
     * "chicken" for anything else.
     */
    public static String key(ItemStack stack) {
        return (PoultryUse.isCooked(stack) ? "cooked_" : "")
                + (stack.is(Items.RABBIT) || stack.is(Items.COOKED_RABBIT) ? "rabbit" : "chicken");
    }

    public static float ease(float t, float from, float to) {
        return PoultryTimeline.ease(t, from, to);
    }

    /** Source-model contact point for the active species. */
    public static Vector3f contact(ItemStack stack, int leg) {
        return new Vector3f(PoultryProfiles.contact(key(stack), leg));
    }

    /** Model-space grip point on the given leg. */
    public static Vector3f legGrip(int leg) {
        // Leg 0 sits at z -3.5 and any other index at +3.5.
        return new Vector3f(8f, 0.5f, leg == 0 ? -3.5f : 3.5f);
    }

    /** Shared model orientation at time t; third person also eases in from the upright pose. */
    public static Quaternionf rotation(float t, boolean thirdPerson) {
        // The base turns -90° about Y. Third person also flips 180° about Z and eases in from
        // identity over 0–12. From 102 to 112 the orientation blends toward an X rotation of PI
        // times turn(t).
        Quaternionf base = new Quaternionf().rotationY(-(float) Math.PI / 2f);
        if (thirdPerson) {
            base.premul(new Quaternionf().rotationZ((float) Math.PI));
            base = new Quaternionf().slerp(base, ease(t, 0f, 12f));
        }
        Quaternionf flip = new Quaternionf().rotationX((float) Math.PI * PoultryTimeline.turn(t));
        return base.slerp(flip, ease(t, 102f, 112f));
    }
}
