/*
 * Takes over first-person hand rendering while a fish other than a pufferfish is eaten in the
 * custom mode. Time since use began (136 ticks in all) drives one pose for the fish: it enters
 * from low right, takes three bites, flips, turns to show its side, then drops and tumbles away.
 * The arms are then placed on grip points worked out from the pose the fish has just before the
 * tumble. An urgent use replaces the bite timeline with its own short local one and jumps straight
 * to the drop. The mesh stage comes from FishUse.bites, or from the urgent clock.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.pantry.EatingModes;
import dev.pantry.FishUse;
import dev.pantry.UrgentUse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Vector3f;

/** Replaces the first-person hand rendering while eating a fish (other than pufferfish) with custom arms. */
@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class FishHands {
    private static float ease(float time, float start, float end) {
        return CanRenderer.smooth((time - start) / (end - start));
    }

    @SubscribeEvent
    public static void render(RenderHandEvent event) {
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !player.isUsingItem() || !FishUse.isFish(player.getUseItem())) {
            return;
        }
        if (player.getUseItem().is(Items.PUFFERFISH)) {
            return;
        }
        // In an urgent use the other hand's event is left uncancelled, so that hand keeps its
        // normal rendering.
        if (UrgentUse.active(player) && event.getHand() != player.getUsedItemHand()) {
            return;
        }
        // Both hands' events are cancelled, but only the event for the hand in use draws, so the
        // scene is drawn once.
        event.setCanceled(true);
        if (event.getHand() != player.getUsedItemHand()) {
            return;
        }

        // True when the arm in use is the left one, either a left main arm using the main hand or
        // a right main arm using the off hand; the whole scene is then mirrored.
        boolean mainSide = player.getMainArm() == HumanoidArm.LEFT
                ^ player.getUsedItemHand() == InteractionHand.OFF_HAND;
        // Counts up from 0 at the start of use.
        float time = FishUse.DURATION - UrgentUse.remaining(player, event.getPartialTick());
        float scale = 0.055F;
        float enter = ease(time, 0.0F, 15.0F);
        float x = Mth.lerp(enter, 0.34F, 0.025F);
        float y = Mth.lerp(enter, -0.62F, -0.22F);
        float z = Mth.lerp(enter, -0.80F, -0.94F);
        float roll = Mth.lerp(enter, -28.0F, 0.0F);
        float pitch = 12.0F;
        float half = FishRenderer.halfLength(player.getUseItem());
        // The turn shows the fish's side over ticks 68 to 78, and the flip rolls it over during
        // ticks 42 to 50.
        float turn = 90.0F * ease(time, 68.0F, 78.0F);
        float flip = 180.0F * ease(time, 42.0F, 50.0F);
        for (int bite = 0; bite < 3; bite++) {
            // Bites close in at ticks 18, 46 and 74 and chomp 12 ticks later. Each bite leans
            // toward its target, then lets go from 2 to 11 ticks after the chomp.
            float chew = 18 + bite * 28;
            float chomp = chew + 12.0F;
            float bend = ease(time, chew, chomp);
            float fade = ease(time, chomp + 2.0F, chomp + 11.0F);
            float lean = bend * (1.0F - fade);
            if (UrgentUse.active(player) && time >= chew && time < chew + 28.0F) {
                lean = Math.max(lean, 0.60F * enter);
            }
            float toX = bite < 2 ? 0.50F * scale : 0.0F;
            // The first two bites aim at a point off-center; the third moves the fish forward by
            // half its length so the far end reaches the mouth.
            float toZ = bite < 2 ? -0.28F : -half * scale - 0.14F;
            x = Mth.lerp(lean, x, toX);
            y = Mth.lerp(lean, y, bite < 2 ? -0.22F : -0.30F);
            z = Mth.lerp(lean, z, toZ);
            // A short jerk after each chomp, to alternating sides, peaking 3 ticks in and fading
            // by tick 9.
            float snap = ease(time, chomp, chomp + 3.0F) * (1.0F - ease(time, chomp + 3.0F, chomp + 9.0F));
            x += snap * (bite % 2 == 0 ? 0.045F : -0.045F);
            roll += snap * (bite % 2 == 0 ? 8 : -8);
            pitch += lean * 9.0F;
        }
        if (UrgentUse.active(player)) {
            float local = UrgentUse.real(player, event.getPartialTick());
            float urgentTurn = ease(local, 0.0F, 8.0F);
            float mouth = ease(local, 8.0F, 15.0F);
            float back = ease(local, 16.0F, 23.0F);
            turn = -90.0F * urgentTurn;
            flip = 0.0F;
            roll = Mth.lerp(urgentTurn, -28.0F, 90.0F);
            pitch = 0.0F;
            x = Mth.lerp(urgentTurn, 0.34F, 0.0F);
            y = Mth.lerp(urgentTurn, -0.62F, -0.19F) - 0.080F * back;
            z = Mth.lerp(urgentTurn, -0.80F, -half * scale - 0.15F) + half * scale * 1.60F * mouth
                    - half * scale * 1.60F * back;
            // Past tick 23 of the urgent bite, jump into the normal drop-and-fall phase at an accelerated rate.
            time = local < 23.0F ? 0.0F : 101.0F + (local - 23.0F) * 11.0F / 3.0F;
        }
        float drop = ease(time, 101.0F, 112.0F);
        y -= drop * 0.16F;
        z -= drop * 0.08F;
        pitch -= drop * 18.0F;
        // The pre-tumble pose is kept so the arms stay where the fish was held while the fish
        // itself falls away.
        float handX = x;
        float handY = y;
        float handZ = z;
        float handPitch = pitch;
        float handRoll = roll;
        // Reaches 1 at time 132; the quadratic term then gives a drop of 1.95 in y.
        float tumble = Math.max(0.0F, (time - 112.0F) / 20.0F);
        if (time >= 112.0F) {
            y -= 0.30F * tumble + 1.65F * tumble * tumble;
            z -= 0.58F * tumble;
            x += 0.12F * tumble;
            roll += tumble * 130.0F;
            pitch += tumble * 85.0F;
        }

        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        pose.pushPose();
        if (mainSide) {
            pose.scale(-1.0F, 1.0F, 1.0F);
        }
        pose.pushPose();
        pose.translate(x, y, z);
        // Pose rotations apply to vertices in reverse order, turn then pitch and flip then roll,
        // which the grip vectors below copy by rotating Y, then X, then Z.
        pose.mulPose(Axis.ZP.rotationDegrees(roll));
        pose.mulPose(Axis.XP.rotationDegrees(pitch + flip));
        pose.mulPose(Axis.YP.rotationDegrees(turn));
        pose.scale(scale, scale, scale);
        int stage = UrgentUse.active(player)
                ? UrgentUse.real(player, event.getPartialTick()) < 16.0F ? 0 : 3
                : FishUse.bites(time);
        PantryClient.fishRenderer().draw(player.getUseItem(), stage, pose, buffers, light);
        pose.popPose();

        float restore = ease(time, 112.0F, 128.0F);
        float rest = ease(time, 0.0F, 15.0F);
        for (boolean left : new boolean[] {false, true}) {
            if (UrgentUse.active(player) && left) {
                continue;
            }
            // Hand positions along the fish in model units: the left hand just past the tail end,
            // the right hand half a unit short of the head end.
            float model = left ? -half - 1.0F : half - 0.5F;
            Vector3f grip = new Vector3f(model * scale, -0.09F, 0.04F)
                    .rotateX((float) Math.toRadians(handPitch))
                    .rotateZ((float) Math.toRadians(handRoll))
                    .add(handX, handY, handZ);
            Vector3f belly = new Vector3f(-0.5F * scale, 0.0F, (left ? -1 : 1) * 2.8F * scale)
                    .rotateY((float) Math.toRadians(turn))
                    .rotateX((float) Math.toRadians(handPitch + flip))
                    .rotateZ((float) Math.toRadians(handRoll))
                    .add(handX, handY - 0.075F, handZ + 0.025F);
            // Over the same ticks as the turn, the grip slides from the fish's back to a point on
            // its side.
            grip.lerp(belly, ease(time, 68.0F, 78.0F));
            if (UrgentUse.active(player)) {
                grip.set((-half + 0.60F) * scale, -0.060F, 0.0F)
                        .rotateY((float) Math.toRadians(turn))
                        .rotateX((float) Math.toRadians(handPitch))
                        .rotateZ((float) Math.toRadians(handRoll))
                        .add(handX, handY, handZ);
            }
            float restOriginal = left ? -0.52F : 0.52F;
            // Only the left arm eases in from rest over the first 15 ticks; the right arm follows
            // the fish's own entry path.
            if (left) {
                grip.x = Mth.lerp(rest, restOriginal, grip.x);
                grip.y = Mth.lerp(rest, -0.70F, grip.y);
                grip.z = Mth.lerp(rest, -0.55F, grip.z);
            }
            // Over ticks 112 to 128 both arms return to rest points at x plus or minus 0.52, y
            // -0.82, z -0.50.
            CanHands.arm(
                    player,
                    left,
                    pose,
                    buffers,
                    light,
                    Mth.lerp(restore, grip.x, restOriginal),
                    Mth.lerp(restore, grip.y, -0.82F),
                    Mth.lerp(restore, grip.z, -0.50F),
                    mainSide);
        }
        pose.popPose();
    }
}
