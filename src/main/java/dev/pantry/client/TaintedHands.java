/*
 * Draws tainted food in first person in place of the vanilla hand, both while it is held and while
 * it is being eaten. Each hand render event is narrowed to the one hand holding or using such
 * food, and then the event is cancelled. A pose is then computed from ticks of use: the timed
 * sequence in pose(), or a fixed urgent sequence when UrgentUse is active. The mesh is drawn
 * through PantryClient's TaintedRenderer at that pose, and the arm is drawn reaching to a wrist
 * point taken from the same pose.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.pantry.EatingModes;
import dev.pantry.TaintedUse;
import dev.pantry.UrgentUse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class TaintedHands {
    /**
     * Maps value linearly so that begin gives 0 and end gives 1, then shapes the result with
     * CanRenderer.smooth. Every timed step of the pose is built from these windows.
     */
    private static float ease(float value, float begin, float end) {
        return CanRenderer.smooth((value - begin) / (end - begin));
    }

    /**
     * @param pitch
     *            X-axis rotation in degrees
     * @param yaw
     *            Y-axis rotation in degrees
     * @param roll
     *            Z-axis rotation in degrees
     */
    private record Pose(float x, float y, float z, float pitch, float yaw, float roll) {
    }

    /**
     * Builds the pose by layering blends in ticks of use: entry into the grip, an optional pause
     * sequence, then each bite's trip to the mouth. Each step blends from the values left by the
     * step before it.
     */
    private static Pose pose(ItemStack stack, float elapsed, LocalPlayer player) {
        boolean rottenFlesh = stack.is(Items.ROTTEN_FLESH);
        int pause = TaintedUse.preparation(stack, player);
        float enter = ease(elapsed, 0F, 10F);
        // Bites and the final drop are timed from the end of the pause, so a longer preparation
        // moves them later without changing their shape.
        float mouthTime = elapsed - pause;

        // Bring the food up from low at the side into the neutral held grip.
        float x = Mth.lerp(enter, 0.39F, 0.25F);
        float y = Mth.lerp(enter, -0.48F, -0.31F);
        float z = Mth.lerp(enter, -0.78F, -0.72F);
        float pitch = Mth.lerp(enter, 12F, 24F);
        float yaw = Mth.lerp(enter, 18F, rottenFlesh ? 20F : 35F);
        float roll = Mth.lerp(enter, rottenFlesh ? 62F : 8F, rottenFlesh ? 18F : 5F);

        if (pause > 0) {
            float pauseEnter = ease(elapsed, 10F, 24F);
            // Look weight goes from 0 to 1 over ticks 10 to 24, down to -1 by tick 46, and back to
            // 0 by tick 60. The food turns one way, then the other, then back.
            float pauseLook = pauseEnter - 2F * ease(elapsed, 30F, 46F) + ease(elapsed, 50F, 60F);
            float pauseSigh = ease(elapsed, 64F, 78F) - ease(elapsed, 86F, 100F);
            x += 0.05F * pauseLook;
            y -= 0.06F * pauseSigh;
            pitch += 12F * pauseLook - 7F * pauseSigh;
            yaw += 45F * pauseLook;
            // Over ticks 90 to 100 every value is pulled back to the grip pose, so the bites start
            // from the same pose as they do without a pause.
            float pauseExit = ease(elapsed, 90F, 100F);
            x = Mth.lerp(pauseExit, x, 0.25F);
            y = Mth.lerp(pauseExit, y, -0.31F);
            z = Mth.lerp(pauseExit, z, -0.72F);
            pitch = Mth.lerp(pauseExit, pitch, 24F);
            yaw = Mth.lerp(pauseExit, yaw, rottenFlesh ? 20F : 35F);
            roll = Mth.lerp(pauseExit, roll, rottenFlesh ? 18F : 5F);
        }

        int bites = TaintedUse.biteCount(stack);
        for (int index = 0; index < bites; index++) {
            // Bite index i peaks at mouth tick 20 + 18i. It approaches over the 9 ticks before
            // that and leaves over ticks 1 to 6 after it; for example, bite 1 approaches over 29
            // to 38 and leaves over 39 to 44.
            float biteTime = 20 + index * 18;
            float approach = ease(mouthTime, biteTime - 9F, biteTime);
            float atMouth = approach * (1F - ease(mouthTime, biteTime + 1F, biteTime + 6F));
            float targetX = rottenFlesh ? (index == 0 ? 0.10F : 0.04F) : 0.04F;
            float targetY = -0.19F;
            float targetZ = -0.13F;
            float targetPitch = 5F;
            float targetYaw = rottenFlesh ? 88F : 20F;
            float targetRoll = 0F;

            x = Mth.lerp(atMouth, x, targetX);
            y = Mth.lerp(atMouth, y, targetY);
            z = Mth.lerp(atMouth, z, targetZ);
            pitch = Mth.lerp(atMouth, pitch, targetPitch);
            yaw = Mth.lerp(atMouth, yaw, targetYaw);
            roll = Mth.lerp(atMouth, roll, targetRoll);
        }

        // The 0.48 drop out of view runs over mouth ticks 38 to 44 for rotten flesh, overlapping
        // bite 1 leaving. For other food it runs over 20 to 26, overlapping bite 0 leaving.
        float finish = ease(mouthTime, rottenFlesh ? 38F : 20F, rottenFlesh ? 44F : 26F);
        y -= 0.48F * finish;

        return new Pose(x, y, z, pitch, yaw, roll);
    }

    @SubscribeEvent
    public static void render(RenderHandEvent event) {
        // Called before any early return, so it runs on every hand render event.
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) {
            return;
        }

        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }

        // Held and in-use tainted food are both drawn here in place of the vanilla hand.
        boolean eating = player.isUsingItem() && TaintedUse.isTainted(player.getUseItem());
        if (!eating && PunchyCompat.usesPunchyHold()) {
            return;
        }

        // The event fires once per hand. While eating, only the using hand is replaced and the
        // other hand keeps vanilla rendering; tainted food held while another item is in use is
        // also left alone.
        if (eating && event.getHand() != player.getUsedItemHand()) {
            return;
        }

        ItemStack stack = eating ? player.getUseItem() : event.getItemStack();
        if (!TaintedUse.isTainted(stack) || (player.isUsingItem() && !eating)) {
            return;
        }

        event.setCanceled(true);
        HumanoidArm visiblePlayerArm = player.getMainArm();
        // True when the drawn hand is on the left: a left main arm or the off hand, but not both.
        // For example, LEFT with OFF_HAND gives false.
        boolean mirrorArm = visiblePlayerArm == HumanoidArm.LEFT ^ event.getHand() == InteractionHand.OFF_HAND;

        float elapsed;
        if (eating) {
            // Ticks since the use began, including the partial tick. Held food that is not being
            // eaten is posed at time zero.
            elapsed = TaintedUse.duration(stack, player) - UrgentUse.remaining(player, event.getPartialTick());
        } else {
            elapsed = 0F;
        }
        Pose pose = pose(stack, elapsed, player);
        float scale = stack.is(Items.ROTTEN_FLESH) ? 0.066F : 0.056F;

        if (eating && UrgentUse.active(player)) {
            float urgentTime = UrgentUse.real(player, event.getPartialTick());
            float urgentEnter = UrgentMotion.enter(urgentTime);
            // Urgent eating: straight to the mouth, two shallow chewing
            // recoils, then a drop out of view.
            float recoil = UrgentMotion.chewing(urgentTime, 11F, 21F);
            // Replaces the timed pose. Entry runs over 4 ticks, recoils fall at ticks 11 and 21,
            // an inward x shift runs over 13 to 18, and the exit drop runs over ticks 22 to 25.
            pose = new Pose(Mth.lerp(urgentEnter, 0.39F, 0.10F - 0.06F * ease(urgentTime, 13F, 18F)) + 0.03F * recoil,
                    Mth.lerp(urgentEnter, -0.48F, -0.19F) - 0.025F * recoil
                            - 0.48F * UrgentMotion.exit(urgentTime, 25F),
                    Mth.lerp(urgentEnter, -0.78F, -0.15F) - 0.06F * recoil, Mth.lerp(urgentEnter, 12F, 5F),
                    Mth.lerp(urgentEnter, 18F, 88F), Mth.lerp(urgentEnter, 62F, 0F) - 5F * recoil);
        }

        PoseStack matrices = event.getPoseStack();
        matrices.pushPose();
        if (!eating) {
            CanHands.attackSwing(player, event, matrices);
        }
        // Mirroring before the inner push applies to both food and arm. TaintedRenderer detects it
        // through the negative determinant.
        if (mirrorArm) {
            matrices.scale(-1F, 1F, 1F);
        }

        matrices.pushPose();
        matrices.translate(pose.x, pose.y, pose.z);
        matrices.mulPose(Axis.XP.rotationDegrees(pose.pitch));
        matrices.mulPose(Axis.YP.rotationDegrees(pose.yaw));
        matrices.mulPose(Axis.ZP.rotationDegrees(pose.roll));
        matrices.scale(scale, scale, scale);
        PantryClient.taintedRenderer()
                .draw(stack, eating ? TaintedUse.bites(stack, elapsed, player) : 0, matrices,
                        event.getMultiBufferSource(), event.getPackedLight());
        matrices.popPose();

        // Wrist point in the food's rotated frame, moved to the food's
        // position, so the arm is drawn reaching to the held food.
        float forearm = stack.is(Items.ROTTEN_FLESH) ? 5.2F : 3.2F;
        // Rotates Z, then Y, then X, then translates, which matches the matrix stack above, where
        // the last-pushed Z rotation acts first. Only the x offset is scaled, giving 5.2 * 0.066 =
        // 0.3432 for rotten flesh.
        Vector3f palm = new Vector3f(forearm * scale, -0.04F, 0.05F)
                .rotateZ((float) Math.toRadians(pose.roll)).rotateY((float) Math.toRadians(pose.yaw))
                .rotateX((float) Math.toRadians(pose.pitch)).add(pose.x, pose.y, pose.z);
        CanHands.arm(player, false, matrices, event.getMultiBufferSource(), event.getPackedLight(), palm.x, palm.y,
                palm.z, mirrorArm);
        matrices.popPose();
    }
}
