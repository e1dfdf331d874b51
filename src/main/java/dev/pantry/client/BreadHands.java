/*
 * Draws first-person bread eating for the local player in place of the vanilla held-item pass,
 * using the loaf and half-loaf meshes from BreadRenderer plus arms from CanHands. render decides
 * per frame between nothing, an idle held loaf, the urgent bite or the full two-handed sequence.
 * The full sequence is driven by a time value counting up towards 90 and keeps the owning player,
 * the using flag, the last time, the using hand and the throw choices in static state between
 * frames. A restart is detected when that state stops matching the player, so the throw choices
 * are redrawn once per eat. Positions are built in a right-handed frame, and the whole pose is
 * mirrored on X for left-handed players.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.pantry.BreadUse;
import dev.pantry.EatingModes;
import dev.pantry.UrgentUse;

import java.util.Arrays;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class BreadHands {
    private static LocalPlayer owner;
    private static boolean using;
    private static float previousTime;
    private static InteractionHand useHand;

    /**
     * Forgets the tracked player and sequence, so the next bread use begins a fresh sequence with
     * new throw choices.
     */
    static void reset() {
        owner = null;
        using = false;
        previousTime = 0.0F;
        useHand = null;
        Arrays.fill(thrown, false);
    }

    /**
     * Per-sequence choice for whether each half is tossed to the mouth instead of carried; index 0
     * is the right half, eaten first, and index 1 the left half, as the test log labels them
     * dominant and support.
     */
    private static final boolean[] thrown = new boolean[2];
    private static final Random RANDOM = new Random();
    /**
     * Z offset that brings the two-handed loaf 0.17 nearer the camera, so a base depth of -0.90
     * becomes -0.73.
     */
    private static final float CAMERA_PULL = 0.17F;

    /**
     * Maps value linearly so that from gives 0 and to gives 1 before smoothing; for example
     * ease(10, 4, 16) passes (10 - 4) / 12 = 0.5 to CanRenderer.smooth.
     */
    private static float ease(float value, float from, float to) {
        return CanRenderer.smooth((value - from) / (to - from));
    }

    /**
     * Copies from first, so neither argument is changed by the lerp.
     */
    private static Vector3f lerp(Vector3f from, Vector3f to, float amount) {
        return new Vector3f(from).lerp(to, amount);
    }

    /**
     * Applies translate, then X, Y and Z rotations, then a uniform scale, the same order grip
     * reproduces, so a wrist computed by grip lands on the drawn mesh. The push and pop keep the
     * caller's pose unchanged.
     */
    private static void piece(String key, Vector3f position, float pitch, float yaw, float roll, float scale, RenderHandEvent event) {
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(position.x, position.y, position.z);
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.ZP.rotationDegrees(roll));
        pose.scale(scale, scale, scale);
        PantryClient.breadRenderer().draw(key, pose, event.getMultiBufferSource(), event.getPackedLight());
        pose.popPose();
    }

    /**
     * Animates the quick single-hand bite from UrgentUse.real: the loaf rises and turns over 0 to
     * 9, switches to the bitten mesh at 12, moves inwards over 15 to 23 and drops over 23 to 28.
     * The loaf is not drawn from 23 onwards, but the arm still follows the computed position.
     */
    private static void urgent(LocalPlayer player, RenderHandEvent event) {
        boolean left = player.getUsedItemHand() == InteractionHand.OFF_HAND;
        boolean mirror = player.getMainArm() == HumanoidArm.LEFT;
        // Off-hand use places the loaf on the negative X side before any mirroring.
        float side = left ? -1.0F : 1.0F;
        float r = UrgentUse.real(player, event.getPartialTick());
        float up = ease(r, 0.0F, 9.0F);
        float feed = ease(r, 15.0F, 23.0F);
        float pull = UrgentMotion.recoil(r, 12.0F);
        float down = ease(r, 23.0F, 28.0F);
        float scale = 0.043F;
        float yaw = 90.0F * up;
        float roll = side * 70.0F * (1.0F - up);
        float pitch = 12.0F * (1.0F - up);
        Vector3f pos = new Vector3f(side * 0.38F, -0.46F, -0.65F).lerp(new Vector3f(0.0F, -0.20F, -0.43F + 0.25F * feed), up);
        // Recoil pushes the loaf outwards, down and away; down lowers it by up to 0.40 as the bite
        // finishes.
        pos.add(side * 0.025F * pull, -0.025F * pull - 0.40F * down, -0.07F * pull);
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        if (mirror) pose.scale(-1.0F, 1.0F, 1.0F);
        if (r < 23.0F) piece(r < 12.0F ? "full" : "urgent_bite", pos, pitch, yaw, roll, scale, event);
        Vector3f wrist = grip(pos, !left, pitch, yaw, roll, scale);
        CanHands.arm(player, left, pose, event.getMultiBufferSource(), event.getPackedLight(), wrist.x, wrist.y, wrist.z, mirror);
        pose.popPose();
    }

    /**
     * Convenience overload for poses with no yaw.
     */
    private static Vector3f grip(Vector3f position, boolean left, float pitch, float roll, float scale) {
        return grip(position, left, pitch, 0.0F, roll, scale);
    }

    /**
     * Finds the wrist point on a piece: a grip offset of ±6.2, -1, 0.5 mesh units is scaled, then
     * rotated Z, Y, X, which matches the matrix piece builds, and finally shifted by the piece
     * position. At scale 0.043 the X offset is 6.2 * 0.043, about 0.267.
     */
    private static Vector3f grip(Vector3f position, boolean left, float pitch, float yaw, float roll, float scale) {
        return new Vector3f((left ? -6.2F : 6.2F) * scale, -1.00F * scale, 0.50F * scale)
                .rotateZ((float) Math.toRadians(roll))
                .rotateY((float) Math.toRadians(yaw))
                .rotateX((float) Math.toRadians(pitch))
                .add(position);
    }

    /**
     * Shows a resting loaf when bread is held but not in use, unless Punchy's hold takes over, and
     * keeps the attack swing through CanHands.attackSwing.
     */
    private static void idle(RenderHandEvent event, LocalPlayer player) {
        if (PunchyCompat.usesPunchyHold()) return;
        if (!BreadUse.isBread(event.getItemStack())) return;
        event.setCanceled(true);
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        CanHands.attackSwing(player, event, pose);
        // XOR picks the screen side: a right-handed player's off hand, or a left-handed player's
        // main hand, gives the left side.
        boolean left = (player.getMainArm() == HumanoidArm.LEFT) ^ (event.getHand() == InteractionHand.OFF_HAND);
        float x = left ? -0.38F : 0.38F;
        float y = -0.46F;
        float z = -0.65F;
        float pitch = 12.0F;
        float roll = left ? -70.0F : 70.0F;
        float scale = 0.045F;
        Vector3f position = new Vector3f(x, y, z);
        piece("full", position, pitch, 0.0F, roll, scale, event);
        // The grip passes !left, so the wrist sits on the loaf's inner edge, towards the screen
        // centre.
        Vector3f wrist = grip(position, !left, pitch, roll, scale);
        CanHands.arm(player, left, pose, event.getMultiBufferSource(), event.getPackedLight(), wrist.x, wrist.y, wrist.z, false);
        pose.popPose();
    }

    @SubscribeEvent
    public static void render(RenderHandEvent event) {
        // Runs before the mode check, so lifecycle checks happen every hand render even when
        // vanilla rendering is kept.
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // A new player object means earlier sequence state is stale.
        if (owner != player) {
            owner = player;
            using = false;
            previousTime = 0.0F;
        }
        boolean active = player.isUsingItem() && BreadUse.isBread(player.getUseItem());
        if (!active) {
            using = false;
            // While another item is in use, nothing is cancelled and vanilla draws it.
            if (!player.isUsingItem()) idle(event, player);
            return;
        }
        // Both hand passes are cancelled, but only the pass for the using hand draws, since it
        // draws both arms itself.
        event.setCanceled(true);
        if (event.getHand() != player.getUsedItemHand()) return;
        if (UrgentUse.active(player)) {
            urgent(player, event);
            return;
        }
        float time = BreadUse.DURATION - UrgentUse.remaining(player, event.getPartialTick());
        // A new sequence starts when none is running, when time falls more than 3 below the last
        // frame (for example from 80 to 2 on a new eat), or when the using hand changes.
        if (!using || time < previousTime - 3.0F || useHand != player.getUsedItemHand()) {
            using = true;
            useHand = player.getUsedItemHand();
            // The test property makes the throw choices depend on the main arm, and the line after
            // logs them; otherwise each half has a 30% chance of being thrown.
            if (Boolean.getBoolean("pantry.breadTest")) {
                thrown[0] = player.getMainArm() == HumanoidArm.LEFT;
                thrown[1] = !thrown[0];
            } else {
                thrown[0] = RANDOM.nextDouble() < BreadUse.THROW_CHANCE;
                thrown[1] = RANDOM.nextDouble() < BreadUse.THROW_CHANCE;
            }
            if (Boolean.getBoolean("pantry.breadTest")) System.out.println("BREAD_THROW dominant=" + thrown[0] + " support=" + thrown[1] + " hand=" + useHand + " arm=" + player.getMainArm());
        }
        previousTime = time;
        boolean mirror = player.getMainArm() == HumanoidArm.LEFT;
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        if (mirror) pose.scale(-1.0F, 1.0F, 1.0F);
        // Over times 0 to 14 the loaf moves from the holding side to the centre, rolls flat and
        // tilts from 12 to 22 degrees.
        float enter = ease(time, 0.0F, 14.0F);
        float scale = 0.043F;
        float pitch = Mth.lerp(enter, 12.0F, 22.0F);
        boolean heldLeft = useHand == InteractionHand.OFF_HAND;
        float startX = heldLeft ? -0.38F : 0.38F;
        float startRoll = heldLeft ? -70.0F : 70.0F;
        Vector3f fullPos = new Vector3f(Mth.lerp(enter, startX, 0.0F), Mth.lerp(enter, -0.46F, -0.32F), Mth.lerp(enter, -0.82F, -0.90F) + CAMERA_PULL);
        float fullRoll = Mth.lerp(enter, startRoll, 0.0F);
        if (UrgentUse.active(player)) {
            float r = UrgentUse.real(player, event.getPartialTick());
            enter = ease(r, 0.0F, 3.0F);
            fullPos.set(Mth.lerp(enter, startX, 0.0F), Mth.lerp(enter, -0.46F, -0.28F), Mth.lerp(enter, -0.65F, -0.50F));
            fullRoll = Mth.lerp(enter, startRoll, 0.0F);
            pitch = Mth.lerp(enter, 12.0F, 22.0F);
        }
        // Before 26 the loaf is whole: the holding wrist slides across the loaf as it centres, and
        // the other hand rises from below the screen over times 4 to 16 to grip the far edge.
        if (time < 26.0F) {
            piece("full", fullPos, pitch, 0.0F, fullRoll, scale, event);
            Vector3f heldStart = grip(fullPos, !heldLeft, pitch, fullRoll, scale);
            Vector3f heldEnd = grip(fullPos, heldLeft, pitch, fullRoll, scale);
            Vector3f heldWrist = lerp(heldStart, heldEnd, enter);
            Vector3f supportTarget = grip(fullPos, !heldLeft, pitch, fullRoll, scale);
            Vector3f supportStart = new Vector3f(heldLeft ? 0.48F : -0.48F, -0.78F, -0.52F);
            Vector3f supportWrist = lerp(supportStart, supportTarget, ease(time, 4.0F, 16.0F));
            Vector3f leftHand = heldLeft ? heldWrist : supportWrist;
            Vector3f rightHand = heldLeft ? supportWrist : heldWrist;
            // From 18 to 26 both hands pull outwards and up slightly, as if straining, before the
            // break.
            float strain = ease(time, 18.0F, 26.0F);
            leftHand.x -= 0.04F * strain;
            rightHand.x += 0.04F * strain;
            leftHand.y += 0.018F * strain;
            rightHand.y += 0.018F * strain;
            // For off-hand use the right arm, which is the support arm here, stays hidden until
            // time 4, and the left arm likewise for main-hand use.
            if (!heldLeft || time >= 4.0F) CanHands.arm(player, false, pose, event.getMultiBufferSource(), event.getPackedLight(), rightHand.x, rightHand.y, rightHand.z, mirror);
            if (heldLeft || time >= 4.0F) CanHands.arm(player, true, pose, event.getMultiBufferSource(), event.getPackedLight(), leftHand.x, leftHand.y, leftHand.z, mirror);
            pose.popPose();
            return;
        }
        // The break: snap opens the halves to 0.18 either side over 26 to 31, and kick adds a sine
        // bump to the gap, drop and roll over 26 to 36 that returns to zero at both ends.
        float snap = ease(time, 26.0F, 31.0F);
        float kick = (float) Math.sin(Math.PI * ease(time, 26.0F, 36.0F));
        float gap = 0.18F * snap + 0.06F * kick;
        float drop = 0.045F * kick;
        Vector3f leftBase = new Vector3f(-gap, -0.32F - drop, -0.90F + CAMERA_PULL);
        Vector3f rightBase = new Vector3f(gap, -0.32F - drop, -0.90F + CAMERA_PULL);
        float leftRoll = -12.0F * snap - 5.0F * kick;
        float rightRoll = 12.0F * snap + 5.0F * kick;
        float leftYaw = 0.0F;
        float rightYaw = 0.0F;
        float leftPitch = pitch;
        float rightPitch = pitch;
        Vector3f leftPos = new Vector3f(leftBase);
        Vector3f rightPos = new Vector3f(rightBase);
        Vector3f leftHand = grip(leftPos, true, pitch, leftRoll, scale);
        Vector3f rightHand = grip(rightPos, false, pitch, rightRoll, scale);
        // The right half is eaten over 40 to 62, either carried to the mouth while yawing 90
        // degrees or, when thrown, raised to a launch point by 56 and then tossed.
        if (time >= 40.0F && time < 62.0F) {
            Vector3f launch = new Vector3f(0.24F, -0.20F, -0.40F);
            Vector3f mouth = new Vector3f(0.02F, -0.20F, -0.11F);
            if (thrown[0] && !UrgentUse.active(player)) {
                if (time < 56.0F) {
                    float reach = ease(time, 40.0F, 56.0F);
                    rightPos = lerp(rightBase, launch, reach);
                    rightPitch = Mth.lerp(reach, pitch, 10.0F);
                    rightRoll = Mth.lerp(reach, rightRoll, 4.0F);
                    rightYaw = Mth.lerp(reach, 0.0F, 90.0F);
                    rightHand = grip(rightPos, false, rightPitch, rightYaw, rightRoll, scale);
                } else {
                    float flight = ease(time, 56.0F, 62.0F);
                    rightPos = lerp(launch, mouth, flight);
                    // The toss arc adds 0.48 * f * (1 - f) to height, so 0.12 at f = 0.5 and
                    // nothing at either end, while the empty hand drops away.
                    rightPos.y += 0.48F * flight * (1.0F - flight);
                    rightPitch = Mth.lerp(flight, 10.0F, 0.0F);
                    rightYaw = 90.0F;
                    rightRoll = Mth.lerp(flight, 4.0F, 0.0F);
                    rightHand = lerp(grip(launch, false, 10.0F, 90.0F, 4.0F, scale), new Vector3f(0.48F, -0.68F, -0.50F), ease(time, 56.0F, 62.0F));
                }
            } else {
                float reach = ease(time, 40.0F, 60.0F);
                rightPos = lerp(rightBase, mouth, reach);
                rightPitch = Mth.lerp(reach, pitch, 0.0F);
                rightYaw = Mth.lerp(reach, 0.0F, 90.0F);
                rightRoll = Mth.lerp(reach, rightRoll, 0.0F);
                rightHand = grip(rightPos, false, rightPitch, rightYaw, rightRoll, scale);
            }
        } else if (time >= 62.0F) {
            // With the right half gone, the right hand sinks out of view over 62 to 72.
            rightHand = lerp(new Vector3f(0.34F, -0.28F, -0.48F), new Vector3f(0.48F, -0.70F, -0.48F), ease(time, 62.0F, 72.0F));
        }
        // The left half repeats the right-half pattern mirrored, over 66 to 89.
        if (time >= 66.0F && time < 89.0F) {
            Vector3f launch = new Vector3f(-0.24F, -0.20F, -0.40F);
            Vector3f mouth = new Vector3f(-0.02F, -0.20F, -0.11F);
            if (thrown[1] && !UrgentUse.active(player)) {
                if (time < 83.0F) {
                    float reach = ease(time, 66.0F, 83.0F);
                    leftPos = lerp(leftBase, launch, reach);
                    leftPitch = Mth.lerp(reach, pitch, 10.0F);
                    leftRoll = Mth.lerp(reach, leftRoll, -4.0F);
                    leftYaw = Mth.lerp(reach, 0.0F, -90.0F);
                    leftHand = grip(leftPos, true, leftPitch, leftYaw, leftRoll, scale);
                } else {
                    float flight = ease(time, 83.0F, 89.0F);
                    leftPos = lerp(launch, mouth, flight);
                    leftPos.y += 0.48F * flight * (1.0F - flight);
                    leftPitch = Mth.lerp(flight, 10.0F, 0.0F);
                    leftYaw = -90.0F;
                    leftRoll = Mth.lerp(flight, -4.0F, 0.0F);
                    leftHand = lerp(grip(launch, true, 10.0F, -90.0F, -4.0F, scale), new Vector3f(-0.48F, -0.68F, -0.50F), ease(time, 83.0F, 89.0F));
                }
            } else {
                float reach = ease(time, 66.0F, 87.0F);
                leftPos = lerp(leftBase, mouth, reach);
                leftPitch = Mth.lerp(reach, pitch, 0.0F);
                leftYaw = Mth.lerp(reach, 0.0F, -90.0F);
                leftRoll = Mth.lerp(reach, leftRoll, 0.0F);
                leftHand = grip(leftPos, true, leftPitch, leftYaw, leftRoll, scale);
            }
        }
        // The urgent timeline replaces both halves' paths: they part over r 5 to 7, the right half
        // reaches the mouth over 8 to 13 and the left over 17 to 25, and each hand drops once its
        // half is eaten.
        if (UrgentUse.active(player)) {
            float r = UrgentUse.real(player, event.getPartialTick());
            float split = ease(r, 5.0F, 7.0F);
            float first = ease(r, 8.0F, 13.0F);
            float second = ease(r, 17.0F, 25.0F);
            rightPos.set(0.16F * split, -0.28F - 0.025F * split, -0.50F).lerp(new Vector3f(0.02F, -0.20F, -0.11F), first);
            leftPos.set(-0.16F * split, -0.28F - 0.025F * split, -0.50F).lerp(new Vector3f(-0.02F, -0.20F, -0.11F), second);
            rightYaw = 90.0F * first;
            leftYaw = -90.0F * second;
            rightPitch = 22.0F * (1.0F - first);
            leftPitch = 22.0F * (1.0F - second);
            rightRoll = 10.0F * split * (1.0F - first);
            leftRoll = -10.0F * split * (1.0F - second);
            rightHand = grip(rightPos, false, rightPitch, rightYaw, rightRoll, scale);
            leftHand = grip(leftPos, true, leftPitch, leftYaw, leftRoll, scale);
            if (r >= 13.0F) rightHand.lerp(new Vector3f(0.48F, -0.70F, -0.48F), ease(r, 13.0F, 17.0F));
            if (r >= 25.0F) leftHand.lerp(new Vector3f(-0.48F, -0.70F, -0.48F), ease(r, 25.0F, 28.0F));
        }
        // Each half stops drawing once eaten, at 62 and 89; both arms are always drawn.
        if (time < 62.0F) piece("right", rightPos, rightPitch, rightYaw, rightRoll, scale, event);
        if (time < 89.0F) piece("left", leftPos, leftPitch, leftYaw, leftRoll, scale, event);
        CanHands.arm(player, false, pose, event.getMultiBufferSource(), event.getPackedLight(), rightHand.x, rightHand.y, rightHand.z, mirror);
        CanHands.arm(player, true, pose, event.getMultiBufferSource(), event.getPackedLight(), leftHand.x, leftHand.y, leftHand.z, mirror);
        pose.popPose();
    }
}
