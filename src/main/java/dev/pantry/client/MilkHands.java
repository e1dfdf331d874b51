/*
 * Replaces the vanilla first-person hand render while the player drinks a milk bucket or holds one
 * idle, and draws the bucket and arms itself. Each hand event runs a set of checks; if the bucket
 * hand qualifies, the event is cancelled. Only the bucket hand's event then draws anything. A
 * timeline of 0 to 88 ticks into the drink drives the raise, tilt and drain, and the urgent path
 * replaces those values when it is active. The bucket is drawn through the pantry bucket renderer,
 * and one or two arms are then placed at a grip point computed in the bucket's frame.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.pantry.EatingModes;
import dev.pantry.MilkUse;
import dev.pantry.UrgentUse;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * First-person hands holding the milk bucket, while drinking or idly holding
 * it. The vanilla hand render is cancelled and the bucket and arms are drawn
 * instead.
 */
@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class MilkHands {
    // smoothstep of t across [a, b]
    private static float ease(float t, float a, float b) {
        // (t - a) / (b - a) is 0 at a and 1 at b; for example, t = 9 over [0, 18] passes 0.5 to
        // smooth.
        return CanRenderer.smooth((t - a) / (b - a));
    }

    @SubscribeEvent
    public static void render(RenderHandEvent e) {
        // This runs on every hand event, before any of the early returns below.
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) return;
        var p = Minecraft.getInstance().player;
        if (p == null) return;
        boolean eating = p.isUsingItem() && p.getUseItem().is(Items.MILK_BUCKET);
        if (!eating && PunchyCompat.usesPunchyHold()) return;
        // the idle hold is strictly a bucket-hand behavior: bare vanilla hands
        // must fall through to vanilla untouched
        InteractionHand hand = eating ? p.getUsedItemHand() : ThirdPersonAnimations.idleVesselHand(p);
        // When drinking, the hand is the one in use; when idle, it comes from idleVesselHand. A
        // null hand or a hand without a bucket leaves vanilla rendering alone.
        if (hand == null || !p.getItemInHand(hand).is(Items.MILK_BUCKET)) return;
        var other = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        // while idle, a filled other hand keeps its vanilla render
        boolean armed = !eating && !p.getItemInHand(other).isEmpty();
        // The event fires once per hand. When the other hand holds something, only the bucket
        // hand's event is cancelled, so that item still renders normally.
        if (armed && e.getHand() != hand) return;
        e.setCanceled(true);
        // The other hand's event is cancelled but draws nothing, because the supporting arm is
        // drawn from the bucket hand's event.
        if (e.getHand() != hand) return; // the other hand has nothing to draw
        // The XOR flips for a left main arm or for the off hand, but not for both: a right-armed
        // player's off hand mirrors, and a left-armed player's off hand does not.
        boolean mirror = (p.getMainArm() == HumanoidArm.LEFT) ^ (hand == InteractionHand.OFF_HAND);
        float pt = e.getPartialTick();
        // ticks into the drink; zero while idle
        float t = eating ? MilkUse.DURATION - UrgentUse.remaining(p, pt) : 0;

        // raise over the first 18 ticks, lower over 74-88; the contents drop in three gulps
        float raise = ease(t, 0, 18) * (1f - ease(t, 74, 88));
        // Each gulp removes a third. At t = 44 the first gulp is done and the second is halfway,
        // so drain = 1 - (1 + 0.5 + 0) / 3 = 0.5.
        float drain = 1f - (ease(t, 20, 32) + ease(t, 38, 50) + ease(t, 56, 68)) / 3f;
        // A raise of 0 gives the lowered resting pose and a raise of 1 gives the raised drinking
        // pose.
        float x = Mth.lerp(raise, 0.02f, 0.035f);
        float y = Mth.lerp(raise, -0.84f, -0.09f);
        float z = Mth.lerp(raise, -0.87f, -0.76f);
        float tilt = Mth.lerp(raise, 0f, 68f);
        final float SCALE = 0.04f;
        // a small tilt pulse on each gulp
        for (float start : new float[] {20, 38, 56})
            if (t > start && t < start + 12) tilt += 2 * (float) Math.sin((t - start) / 12 * Math.PI);
        // This path overwrites every value above, using UrgentUse.real instead of t.
        if (eating && UrgentUse.active(p)) {
            // the urgent draw: approach, chew through the hold, then lower
            float real = UrgentUse.real(p, pt);
            float enter = UrgentMotion.enter(real);
            float down = UrgentMotion.exit(real, 32f);
            float chew = UrgentMotion.chewing(real, 10f, 18f, 26f);
            x = Mth.lerp(enter, 0.02f, 0.035f);
            y = Mth.lerp(enter, -0.84f, -0.09f)
                    - 0.65f * down
                    - 0.008f * chew;
            z = Mth.lerp(enter, -0.87f, -0.76f)
                    - 0.10f * down;
            // Multiplying by enter * (1 - down) keeps the tilt at 0 before entry and after a
            // full exit.
            tilt = (68 + 9 * ease(real, 5, 28) + 1.5f * chew)
                    * enter * (1f - down);
            drain = 1f - ease(real, 5, 29);
        }
        var pose = e.getPoseStack();
        var buf = e.getMultiBufferSource();
        int light = e.getPackedLight();

        // The outer push holds the recoil and the mirror. The inner push holds the bucket
        // transform, so the arms are drawn in the mirrored frame without it.
        pose.pushPose();
        if (!eating) {
            // swing recoil while idle
            float swing = p.getAttackAnim(pt);
            // sin(sqrt(swing) * PI) is 0 at swing 0 and at swing 1, and peaks at swing 0.25.
            float bump = (float) Math.sin(Math.sqrt(swing) * Math.PI);
            pose.translate(0, bump * 0.08f, -bump * 0.16f);
        }
        if (mirror) pose.scale(-1, 1, 1);
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.XP.rotationDegrees(tilt));
        pose.scale(SCALE, SCALE, SCALE);
        // liquid slosh only while idle
        if (!eating) LiquidSlosh.begin(p);
        try {
        PantryClient.bucketRenderer().draw(p.getItemInHand(hand), pose, buf, light, drain, tilt - p.getXRot(), true);
        } finally { if (!eating) LiquidSlosh.end(); }
        pose.popPose();

        // the grip point on the bucket, in the same frame the bucket was drawn with
        Vector3f grip = new Vector3f(0, 5 * SCALE, 0).rotateX((float) Math.toRadians(tilt)).add(x, y, z);
        boolean slim = p.getSkin().model() == PlayerSkin.Model.SLIM;
        // Slim skins give 0.22 + 0.06 + 0.015625 = 0.295625; wide skins add 0.03125, giving
        // 0.326875.
        float armLen = 5.5f * SCALE + 0.06f + (slim ? 0f : 0.03125f) + 0.015625f; // slim arms are narrower
        CanHands.arm(p, false, pose, buf, light, grip.x + armLen, grip.y - 0.025f, grip.z + 0.025f, mirror);
        float support = 1f;
        if (!armed) {
            // the supporting hand, only while the other hand is empty
            CanHands.arm(p, true, pose, buf, light, Mth.lerp(support, -0.5f, grip.x - armLen),
                    Mth.lerp(support, -0.7f, grip.y - 0.025f), Mth.lerp(support, -0.6f, grip.z + 0.025f), mirror);
        }
        pose.popPose();
    }

    /**
     * Snapshot of a pose's matrices, with per-index transform deltas.
     */
    private static final class StudioPoseFrame {
        final Matrix4f base;
        final Matrix3f normal;
        float[] gravity;
        final Map<Integer, Matrix4f> deltas = new HashMap<>();

        StudioPoseFrame(PoseStack pose) {
            this.base = new Matrix4f(pose.last().pose());
            this.normal = new Matrix3f(pose.last().normal());
        }
    }

}
