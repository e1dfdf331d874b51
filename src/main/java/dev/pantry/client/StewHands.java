/*
 * Takes over the first-person hand render for stew bowls. While a bowl is only held, it draws the
 * bowl, rising steam and one supporting arm. While stew is eaten, it drives a tick timeline: the
 * bowl turns toward the centre, three 32-tick spoon cycles run, the bowl lifts to drink from bite
 * 96 and lowers again from bite 144. Urgent use swaps in its own clock and pins the drinking pose.
 * Bowl positions are repeated as vectors in hand space so that arms and steam, drawn after the
 * bowl's pose is popped, line up with it.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.pantry.EatingModes;
import dev.pantry.StewUse;
import dev.pantry.UrgentUse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Vector3f;

/** First-person stew bowl: carry, spoon from and drink out of the held bowl. */
@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class StewHands {
  private static void idleHeld(RenderHandEvent event, LocalPlayer player) {
    // When PunchyCompat.usesPunchyHold() is true, the event is left uncancelled and nothing is
    // drawn here.
    if (PunchyCompat.usesPunchyHold()) return;
    event.setCanceled(true);
    var pose = event.getPoseStack();
    var buffers = event.getMultiBufferSource();
    int light = event.getPackedLight();
    pose.pushPose();
    CanHands.attackSwing(player, event, pose);
    // Mirroring applies when exactly one of "left main arm" and "off hand" holds. A left-handed
    // player's off hand therefore renders unmirrored, just like a right-handed main hand.
    boolean mirrored = (player.getMainArm() == HumanoidArm.LEFT)
        ^ (event.getHand() == InteractionHand.OFF_HAND);
    if (mirrored) pose.scale(-1F, 1F, 1F);
    float dx = 0.40F;
    float dy = -0.73F;
    float dz = -0.82F;
    float tilt = 0F;
    float s = 0.045F;
    pose.pushPose();
    // The 0.065 lift and the 0.045 scale match the eating path, so an idle bowl sits exactly where
    // eating starts.
    pose.translate(dx, dy + 0.065F, dz);
    pose.mulPose(Axis.XP.rotationDegrees(tilt));
    pose.scale(s, s, s);
    PantryClient.stewRenderer().draw(event.getItemStack(), pose, buffers, light, 0F, 0F);
    pose.popPose();
    float elapsed = player.tickCount + event.getPartialTick();
    // Repeats the bowl transform (scale, then rotate, then translate) on a point at local height
    // 4.18 - StewRenderer.level(0). This places the steam in the outer pose space after the bowl's
    // own pose has been popped.
    var mouth = new Vector3f(0F, (4.18F - StewRenderer.level(0F)) * s, 0F)
        .rotateX((float) Math.toRadians(tilt)).add(dx, dy + 0.065F, dz);
    for (int i = 0; i < 7; i++) {
      // Seven puffs share one 24-tick loop, offset 4 ticks apart. As t goes from 0 to 1, a puff
      // climbs 0.23 and grows, and sin(t·π) fades it in and out with a peak at t = 0.5. The x
      // offsets for i = 0 to 6 run from -0.225 to 0.225.
      float t = ((elapsed + i * 4) % 24F) / 24F;
      float fade = (float) Math.sin(t * Math.PI);
      WarmSteam.puff(pose, buffers, light,
          mouth.x + (i - 3) * 0.075F + 0.025F * (float) Math.sin(t * 6F + i),
          mouth.y + 0.045F + t * 0.23F, mouth.z + 0.28F + (i % 2 == 0 ? 0.012F : -0.012F),
          0.013F + t * 0.019F, (int) (86F * fade));
    }
    bowlArm(player, false, pose, buffers, light, dx + 0.22F, dy - 0.01F, dz + 0.05F, mirrored);
    pose.popPose();
  }

  private static void bowlArm(LocalPlayer player, boolean left, PoseStack pose,
                              MultiBufferSource buffers, int light, float x, float y, float z,
                              boolean mirrored) {
    boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
    // skinLeft is the arm actually seen after mirroring, and it picks which sleeve layer to test.
    boolean skinLeft = mirrored != left;
    boolean visibleSleeve = player.isModelPartShown(skinLeft
        ? PlayerModelPart.LEFT_SLEEVE : PlayerModelPart.RIGHT_SLEEVE);
    // The wrist moves out by 0.03125 for wide arms, plus half that when the sleeve shows. Wide
    // arms with a sleeve give 0.046875 sideways and 0.03515625 down.
    float wristSeparation = (slim ? 0F : 0.03125F)
        + (visibleSleeve ? 0.03125F * 0.5F : 0F);
    CanHands.arm(player, left, pose, buffers, light,
        x + (left ? -wristSeparation : wristSeparation), y - wristSeparation * 0.75F, z, mirrored);
  }

  static float ease(float tick, float start, float end) {
    // Feeds (tick - start) / (end - start) to the smoothing curve, so ease(5, 0, 10) passes 0.5.
    return CanRenderer.smooth((tick - start) / (end - start));
  }

  @SubscribeEvent
  public static void render(RenderHandEvent event) {
    EatingLifecycle.check();
    if (!EatingModes.custom(Minecraft.getInstance().player)) return;
    var player = Minecraft.getInstance().player;
    if (player == null) return;
    boolean using = player.isUsingItem() && StewUse.isStew(player.getUseItem());
    // Leave the hands alone while an idle vessel hand holds a milk bucket.
    var vesselHand = ThirdPersonAnimations.idleVesselHand(player);
    if (!using && vesselHand != null && player.getItemInHand(vesselHand).is(Items.MILK_BUCKET)) return;
    if (!using) {
      // The idle bowl is drawn only when the player is using no item at all; using any other item
      // leaves the vanilla render in place.
      if (!player.isUsingItem() && StewUse.isStew(event.getItemStack())) idleHeld(event, player);
      return;
    }
    // Cancelling before the hand check suppresses the vanilla render of both hands while stew is
    // used. Only the using hand's event then draws the scene.
    event.setCanceled(true);
    if (event.getHand() != player.getUsedItemHand()) return;
    boolean mainHand = player.getUsedItemHand() == InteractionHand.MAIN_HAND;
    // The whole scene is authored for a right main arm, and a left main arm flips x for all of it.
    boolean mirrored = player.getMainArm() == HumanoidArm.LEFT;
    float duration = StewUse.duration(player.getUsedItemHand());
    // elapsed counts ticks since use began. For the main hand, the first 10 ticks turn the bowl
    // from the right toward the centre, so bite starts at -10 and the spoon timeline begins at
    // bite 0. For the off hand, bite equals elapsed.
    float elapsed = duration - UrgentUse.remaining(player, event.getPartialTick());
    float bite = elapsed - (mainHand ? StewUse.TRANSFER : 0F);
    float mouthTurn = mainHand ? ease(elapsed, 0F, 10F) : 1F;
    // drink rises from 0 to 1 over bite 96–108 and falls back over 144–150. It blends every
    // position from the spoon pose toward the drinking pose.
    float drink = ease(bite, 96F, 108F) * (1F - ease(bite, 144F, 150F));
    float dx = Mth.lerp(mouthTurn, 0.40F, -0.20F);
    float dy = Mth.lerp(ease(elapsed, 0F, 8F), -0.73F, -0.43F);
    float dz = Mth.lerp(mouthTurn, -0.82F, -0.88F);
    dx = Mth.lerp(drink, dx, -0.015F);
    dy = Mth.lerp(drink, dy, 0.045F);
    dz = Mth.lerp(drink, dz, -0.45F);
    float tilt = Mth.lerp(drink, 28F * ease(elapsed, 0F, 8F), 68F);
    // Short extra tilt while drinking, starting at ticks 108 and 130.
    float s = 0.045F;
    // Each wobble lasts 12 ticks and adds +2 degrees at its middle, at bite 114 and 136.
    for (float bowlPass : new float[] {108F, 130F}) {
      if (bite > bowlPass && bite < bowlPass + 12F)
        tilt += 2.0F * (float) Math.sin((bite - bowlPass) / 12F * Math.PI);
    }
    // Urgent eating runs on its own clock and holds the bowl at the mouth.
    boolean urgent = UrgentUse.active(player);
    float urgentTime = urgent ? UrgentUse.real(player, event.getPartialTick()) : 0F;
    if (urgent) {
      // lift raises the bowl over the first 9 urgent ticks. bank, between ticks 27 and 32, drops
      // the bowl 0.65 down and 0.18 back while the tilt returns to zero. Setting drink to 1 and
      // bite to 96 pins the drinking pose for the liquid and the hands.
      float lift = ease(urgentTime, 0F, 9F);
      float bank = ease(urgentTime, 27F, 32F);
      tilt = Mth.lerp(lift, 0F, 68F);
      dx = Mth.lerp(lift, mainHand ? 0.40F : -0.40F, -0.015F);
      dy = Mth.lerp(lift, -0.73F, 0.045F) - 0.65F * bank;
      dz = Mth.lerp(lift, -0.82F, -0.45F) - 0.18F * bank;
      drink = 1F;
      bite = 96F;
      tilt *= 1F - bank;
    }
    var pose = event.getPoseStack();
    var buffers = event.getMultiBufferSource();
    int light = event.getPackedLight();
    pose.pushPose();
    if (mirrored) pose.scale(-1F, 1F, 1F);
    pose.pushPose();
    pose.translate(dx, dy + 0.065F, dz);
    pose.mulPose(Axis.XP.rotationDegrees(tilt));
    pose.scale(s, s, s);
    float liquidTime = bite;
    // The liquid gets the bowl tilt minus the player's pitch. Outside urgent use it is scaled by
    // ease(bite, 96, 102), so it starts at 0 before bite 96 and reaches full strength at 102.
    float liquidTilt = urgent
        ? tilt - player.getXRot()
        : (tilt - player.getXRot()) * ease(bite, 96F, 102F);
    if (urgent) {
      FastFoodMotion.stew(urgentTime, () -> PantryClient.stewRenderer()
          .draw(player.getUseItem(), pose, buffers, light, liquidTime, liquidTilt));
    } else {
      PantryClient.stewRenderer()
          .draw(player.getUseItem(), pose, buffers, light, liquidTime, liquidTilt);
    }
    pose.popPose();
    // While bite is negative, the steam runs on the world tick count so it keeps drifting. After
    // that it fades out between bite 96 and 110.
    if (bite < 110F && !urgent) {
      float flow = bite >= 0F ? bite : (player.tickCount + event.getPartialTick());
      float fade = bite < 0F ? 1F : (1F - ease(bite, 96F, 110F));
      var mouth = new Vector3f(0F,
          (4.18F - StewRenderer.level(Math.max(0F, bite))) * s, 0F)
          .rotateX((float) Math.toRadians(tilt)).add(dx, dy + 0.065F, dz);
      for (int i = 0; i < 7; i++) {
        float t = ((flow + i * 4) % 24F) / 24F;
        float alpha = (float) Math.sin(t * Math.PI) * fade;
        WarmSteam.puff(pose, buffers, light,
            mouth.x + (i - 3) * 0.075F + 0.025F * (float) Math.sin(t * 6F + i),
            mouth.y + 0.045F + t * 0.23F, mouth.z + 0.28F + (i % 2 == 0 ? 0.012F : -0.012F),
            0.013F + t * 0.019F, (int) (86F * alpha));
      }
    }
    // This grip point sits three bowl units up the tilted bowl. sideX = 6 × 0.045 + 0.08 = 0.35
    // puts each hand that far to either side.
    var sideHand = new Vector3f(0F, 3F * s, 0F).rotateX((float) Math.toRadians(tilt))
        .add(dx, dy + 0.065F, dz);
    float sideX = 6F * s + 0.08F;
    if (urgent) {
      // The hand that held the bowl before rises from its stow pose to the bowl's side.
      for (boolean left : new boolean[] {false, true}) {
        var wrist = new Vector3f(sideHand).add(left ? -sideX : sideX, -0.025F, 0.015F);
        // When eating from the main hand this is the left arm, otherwise the right. It eases from
        // the stow point (±0.46, -0.65, -0.60) to the grip over the first 5 urgent ticks.
        boolean unloading = left == mainHand;
        if (unloading) {
          var stow = new Vector3f(left ? -0.46F : 0.46F, -0.65F, -0.60F);
          wrist = stow.lerp(wrist, ease(urgentTime, 0F, 5F));
        }
        bowlArm(player, left, pose, buffers, light, wrist.x, wrist.y, wrist.z, mirrored);
        if (unloading) {
          FastFoodMotion.other(player, event, pose, wrist, left);
        }
      }
      // Urgent use skips the spoon and second-arm logic below, so the outer pose pushed before
      // mirroring must be popped here as well.
      pose.popPose();
      return;
    }
    // The left arm slides in from x = -0.46 over the first 10 ticks to sit 0.15 left of the bowl,
    // then follows drink to the bowl's left grip point.
    bowlArm(player, true, pose, buffers, light, Mth.lerp(drink,
        Mth.lerp(ease(elapsed, 0F, 10F), -0.46F, dx - 0.15F), sideHand.x - sideX),
        Mth.lerp(drink, dy - 0.01F, sideHand.y - 0.025F),
        Mth.lerp(drink, dz + 0.05F, sideHand.z + 0.015F), mirrored);
    // Until the spoon starts, the right arm rests just to the right of the bowl.
    if (bite < 0F) {
      bowlArm(player, false, pose, buffers, light, dx + 0.18F, dy + 0.02F, dz + 0.06F, mirrored);
    } else if (bite < 96F) {
      // cycle is capped at 2 and picks the dip spot: left, centre or right, 2.6 bowl units apart.
      // For example, bite 40 gives cycle 1 and swirl 8.
      int cycle = Math.min(2, (int) (bite / 32F));
      float swirl = bite - cycle * 32F;
      float side = cycle == 0 ? -2.6F : cycle == 1 ? 0F : 2.6F;
      var mouth = new Vector3f(side * s, (4.18F - StewRenderer.level(bite)) * s, 0F)
          .rotateX((float) Math.toRadians(tilt))
          .add(dx, dy + 0.065F, dz);
      // Keyframes are {tick, x, y, z}: rest, above the dip spot at 7, into the liquid at 11,
      // lifted at 16, a fixed point held from 23 to 26, and back to rest at 32.
      float[][] poses = {
          {0F, 0.39F, -0.47F, -0.58F}, {7F, mouth.x, mouth.y + 0.09F, mouth.z},
          {11F, mouth.x, mouth.y - 0.025F, mouth.z},
          {16F, mouth.x + 0.01F, mouth.y + 0.12F, mouth.z + 0.08F}, {23F, 0.29F, -0.33F, -0.35F},
          {26F, 0.29F, -0.33F, -0.35F}, {32F, 0.39F, -0.47F, -0.58F}
      };
      var hand = new float[] {0.39F, -0.47F, -0.58F};
      // Eases from the previous keyframe toward the first keyframe whose tick is not yet passed.
      // Swirl 8 falls between ticks 7 and 11, so it smooths (8 - 7) / 4 = 0.25.
      for (int i = 1; i < poses.length; i++)
        if (swirl <= poses[i][0]) {
          float a = ease(swirl, poses[i - 1][0], poses[i][0]);
          for (int k = 0; k < 3; k++) hand[k] = Mth.lerp(a, poses[i - 1][k + 1], poses[i][k + 1]);
          break;
        }
      // As the spoon leaves the dip between ticks 11 and 23, it yaws from 145 to 168 degrees and
      // pitches from -45 to -55.
      float dip = ease(swirl, 11F, 23F);
      float yaw = Mth.lerp(dip, 145F, 168F), pitch = Mth.lerp(dip, -45F, -55F);
      if (urgent) {
        float start = cycle == 0 ? 7F : cycle == 1 ? 13F : 19F;
        float reach = UrgentMotion.ease(urgentTime, start - 2F, start);
        float exit = UrgentMotion.ease(urgentTime, start + 0.40F, start + 2F);
        float drop = UrgentMotion.ease(urgentTime, start - 4F, start - 3F)
            * (1F - UrgentMotion.ease(urgentTime, start - 3F, start - 2F));
        float attached = reach * (1F - exit);
        hand[0] = Mth.lerp(attached, mouth.x + 0.04F, 0.29F);
        hand[1] = Mth.lerp(attached, mouth.y + 0.025F - 0.05F * drop, -0.33F);
        hand[2] = Mth.lerp(attached, mouth.z + 0.04F, -0.35F);
        yaw = Mth.lerp(attached, 155F, 168F);
        pitch = Mth.lerp(attached, -35F, -55F);
      }
      pose.pushPose();
      pose.translate(hand[0], hand[1], hand[2]);
      pose.mulPose(Axis.YP.rotationDegrees(yaw));
      pose.mulPose(Axis.XP.rotationDegrees(pitch));
      pose.scale(0.8F, 0.8F, 0.8F);
      StewRenderer.woodenSpoon(pose, buffers, light);
      // Food rides the spoon from the dip at tick 11 until just before the fixed point is reached
      // at 23.
      if (swirl >= 11F && swirl < 22F)
        StewRenderer.spoonFood(player.getUseItem(), pose, buffers, light);
      pose.popPose();
      // Place the hand along the spoon's rotated handle.
      var forward = new Vector3f(0F, 0F, 0.225F).rotateX((float) Math.toRadians(pitch))
          .rotateY((float) Math.toRadians(yaw));
      // The handle end lies 0.225 along local z, rotated by pitch and then yaw to match the
      // spoon's own pose.
      CanHands.arm(player, false, pose, buffers, light,
          hand[0] + forward.x, hand[1] + forward.y, hand[2] + forward.z, mirrored);
    } else {
      // After the spoon phase, the right arm moves from its rest point to the bowl's right grip as
      // drink rises.
      bowlArm(player, false, pose, buffers, light, Mth.lerp(drink, 0.40F, sideHand.x + sideX),
          Mth.lerp(drink, -0.60F, sideHand.y - 0.025F),
          Mth.lerp(drink, -0.55F, sideHand.z + 0.015F), mirrored);
    }
    pose.popPose();
  }
}
