/*
 * Draws dried kelp meshes at stages 0 and 1 through the raw meat renderer, and computes the bite
 * curve. The curve rises over ticks 1 to 6 and falls over 7 to 9, then rises again over 10 to 14
 * and falls over 14 to 16. The larger of the two pulses wins.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.norneria.core.AnimationMath;

/** Draws dried kelp meshes through the raw meat renderer; stages 2 and above draw nothing. */
public final class KelpRenderer {
    public static void draw(int stage, PoseStack pose, PantryBuffers buffers, int light) {
        if (stage >= 2) {
            return;
        }
        PantryClient.rawMeatRenderer().draw("dried_kelp_" + stage, pose, buffers, light);
    }

    public static float bite(float time) {
        return Math.max(
                AnimationMath.ease(time, 1F, 6F) * (1F - AnimationMath.ease(time, 7F, 9F)),
                AnimationMath.ease(time, 10F, 14F) * (1F - AnimationMath.ease(time, 14F, 16F)));
    }
}
