/*
 * Pose math shared by first- and third-person meat eating: timeline values come from
 * RawMeatTimeline and model points from RawMeatContacts. The third flag adds a half turn about Z.
 * key builds the model name used for contacts and renderers: cooked porkchop gives
 * "cooked_porkchop", and any meat that is neither mutton nor porkchop falls through to "beef".
 */
package dev.pantry.client;

import dev.pantry.RawMeatUse;
import dev.norneria.core.RawMeatTimeline;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class RawMeatMotion {
    public static final float FIRST_PERSON_SCALE = 0.028F;
    public static final float THIRD_PERSON_SCALE = 0.43F;

    public static float ease(float t, float start, float end) {
        return CanRenderer.smooth((t - start) / (end - start));
    }

    public static float reach(float t) {
        return RawMeatTimeline.reach(t);
    }

    public static float twist(float t) {
        return RawMeatTimeline.twist(t);
    }

    public static float recoil(float t) {
        return RawMeatTimeline.recoil(t);
    }

    public static String key(ItemStack stack) {
        String animal = RawMeatUse.isMutton(stack) ? "mutton"
                : stack.is(Items.PORKCHOP) || stack.is(Items.COOKED_PORKCHOP) ? "porkchop" : "beef";
        return (RawMeatUse.isCooked(stack) ? "cooked_" : "") + animal;
    }

    public static Vector3f contact(ItemStack stack, int bite) {
        return RawMeatContacts.point(key(stack), bite);
    }

    public static Vector3f grip(ItemStack stack) {
        return new Vector3f(RawMeatUse.isMutton(stack) ? 7.5F : 6.5F, 0.5F, 0.0F);
    }

    /**
     * Mutton turns continuously: half a turn about X over ticks 62–70, then back a quarter turn
     * over 84–92, ending at PI/2 like the bite-2 case in rotation. Other meats switch rotation per
     * bite.
     */
    public static Quaternionf rotationAt(ItemStack stack, float t, boolean third) {
        if (!RawMeatUse.isMutton(stack)) {
            return rotation(stack, RawMeatUse.bite(t), third, twist(t));
        }
        float angle = (float) Math.PI * ease(t, 62.0F, 70.0F)
                - (float) Math.PI * 0.5F * ease(t, 84.0F, 92.0F);
        Quaternionf q = new Quaternionf().rotationX(angle).premul(new Quaternionf()
                .rotationZ((float) Math.toRadians(-twist(t) * 0.55F)));
        if (third) {
            q.premul(new Quaternionf().rotationZ((float) Math.PI));
        }
        return q;
    }

    /**
     * premul applies the extra turn in the outer frame, after the base rotation. For non-mutton
     * meat with twist 10, the base quarter turn about Y gets -5.5 degrees of Z and 6.5 degrees of
     * X locally, then -37 degrees of outer Y.
     */
    public static Quaternionf rotation(ItemStack stack, int bite, boolean third, float twist) {
        if (RawMeatUse.isMutton(stack)) {
            Quaternionf q = new Quaternionf().rotationX(
                    bite == 1 ? (float) Math.PI : bite == 2 ? (float) Math.PI * 0.5F : 0.0F);
            q.premul(new Quaternionf().rotationZ((float) Math.toRadians(-twist * 0.55F)));
            if (third) {
                q.premul(new Quaternionf().rotationZ((float) Math.PI));
            }
            return q;
        }
        Quaternionf q = new Quaternionf().rotationY((float) Math.PI * 0.5F);
        q.rotateZ((float) Math.toRadians(-twist * 0.55F))
                .rotateX((float) Math.toRadians(twist * 0.65F));
        q.premul(new Quaternionf().rotationY((float) Math.toRadians(
                -(RawMeatUse.isMutton(stack) ? 0 : 35) - twist * 0.20F)));
        if (third) {
            q.premul(new Quaternionf().rotationZ((float) Math.PI));
        }
        return q;
    }

}
