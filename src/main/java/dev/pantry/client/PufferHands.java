/*
 * Takes over first-person hand rendering while the local player eats a pufferfish in the custom
 * eating mode, drawing the fish and both arms from one tick-based timeline. render turns the
 * elapsed use time into a fish transform built from overlapping eased windows: entrance, three
 * bites, inspect, lower and drop. It draws the fish, then places each arm at a grip point taken
 * from the held pose before the drop. Nothing is kept between frames.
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
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class PufferHands {

    /**
     * Converts value into its fraction of the start..end window, (value - start) / (end - start),
     * and passes that to CanRenderer.smooth; value 9 in the 0..18 entrance gives 0.5.
     */
    private static float ease(float value, float start, float end) {
        return CanRenderer.smooth((value - start) / (end - start));
    }

    @SubscribeEvent
    public static void render(RenderHandEvent event) {
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !player.isUsingItem() || !player.getUseItem().is(Items.PUFFERFISH)) return;
        // Both hand events are cancelled so neither vanilla hand draws, but only the event for the
        // using hand goes on below, so the scene is drawn once.
        event.setCanceled(true);
        if (event.getHand() != player.getUsedItemHand()) return;
        // Mirrors when exactly one of the two holds: a right-handed player eating from the off
        // hand is mirrored, and a left-handed player eating from the off hand is not.
        boolean mirror = (player.getMainArm() == HumanoidArm.LEFT) ^ (player.getUsedItemHand() == InteractionHand.OFF_HAND);
        float value = FishUse.duration(player.getUseItem()) - UrgentUse.remaining(player, event.getPartialTick());
        float enter = ease(value, 0.0F, 18.0F);
        float scale = 0.058F;
        float originX = Mth.lerp(enter, 0.34F, 0.0F);
        float originY = Mth.lerp(enter, -0.63F, -0.25F);
        float originZ = Mth.lerp(enter, -0.82F, -1.04F);
        float originPitch = Mth.lerp(enter, -10.0F, -48.0F);
        float yaw = 90.0F;
        float roll = 0.0F;
        // The three turns sum to zero, so from tick 93 the fish is back at 90 degrees of yaw.
        yaw += -22.0F * ease(value, 18.0F, 28.0F)
                + 44.0F * ease(value, 48.0F, 59.0F)
                - 22.0F * ease(value, 82.0F, 93.0F);
        for (int bite = 0; bite < 3; bite++) {
            // Bites peak at ticks 34, 68 and 102. Each pulse rises over the 12 ticks before its
            // peak and fades from 3 to 12 ticks after it, pulling the fish toward the mouth pose
            // and shifting it right, then left, then not at all.
            float time = 34 + bite * 34;
            float pulse = ease(value, time - 12.0F, time) * (1.0F - ease(value, time + 3.0F, time + 12.0F));
            originX += pulse * (bite == 0 ? 0.055F : bite == 1 ? -0.055F : 0.0F);
            originY = Mth.lerp(pulse, originY, -0.29F);
            originZ = Mth.lerp(pulse, originZ, -0.57F);
            originPitch = Mth.lerp(pulse, originPitch, -66.0F);
            float twitch = ease(value, time, time + 4.0F) * (1.0F - ease(value, time + 4.0F, time + 10.0F));
            roll += twitch * (bite == 1 ? -5 : 5);
        }
        float inspect = ease(value, 116.0F, 123.0F);
        originPitch = Mth.lerp(inspect, originPitch, -82.0F);
        originY -= inspect * 0.025F;
        float lower = ease(value, 136.0F, 144.0F);
        originY -= lower * 0.15F;
        originZ -= lower * 0.08F;
        // Held pose before the fish is dropped; the hands grip relative to this.
        float baseX = originX;
        float baseY = originY;
        float baseZ = originZ;
        float basePitch = originPitch;
        float baseRoll = roll;
        // Drop has no upper bound and grows quadratically in Y: at tick 164 drop is 1, so the fish
        // has fallen 2.0 down and 0.5 back, with 105 degrees more roll and 70 more pitch.
        float drop = Math.max(0.0F, (value - 144.0F) / 20.0F);
        originY -= 0.30F * drop + 1.70F * drop * drop;
        originZ -= 0.50F * drop;
        roll += drop * 105.0F;
        originPitch += drop * 70.0F;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        pose.pushPose();
        // The mirror scale sits in the outer layer so it covers both fish and arms, while the
        // inner layer holding the fish transform is popped before the arms are drawn.
        if (mirror) pose.scale(-1.0F, 1.0F, 1.0F);
        pose.pushPose();
        pose.translate(originX, originY, originZ);
        pose.mulPose(Axis.ZP.rotationDegrees(roll));
        pose.mulPose(Axis.XP.rotationDegrees(originPitch));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.scale(scale, scale, scale);
        PantryClient.fishRenderer().draw(player.getUseItem(), FishUse.pufferBites(value), pose, buffers, light);
        pose.popPose();
        float place = ease(value, 144.0F, 162.0F);
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        for (boolean left : new boolean[] {false, true}) {
            float side = left ? -1.0F : 1.0F;
            // The grip is scaled like the fish and rotated yaw, then pitch, then roll, which
            // matches the roll-pitch-yaw order applied to the pose stack; slim skins sit 0.075
            // rather than 0.1 out from the fish.
            Vector3f grip = new Vector3f(
                            -0.5F * scale,
                            -0.65F * scale,
                            side * (4.5F * scale + (slim ? 0.075F : 0.1F)))
                    .rotateY((float) Math.toRadians(yaw))
                    .rotateX((float) Math.toRadians(basePitch))
                    .rotateZ((float) Math.toRadians(baseRoll))
                    .add(baseX, baseY - 0.055F, baseZ);
            float targetX = side * 0.52F;
            float targetY = -0.84F;
            float targetZ = -0.5F;
            // The right arm is always at the grip, while the left arm follows the entrance in from
            // its rest spot; from tick 144 to 162 both move to fixed lower targets as the fish
            // falls.
            float reach = left ? enter : 1.0F;
            float startX = Mth.lerp(reach, side * 0.5F, grip.x());
            float startY = Mth.lerp(reach, -0.72F, grip.y());
            float startZ = Mth.lerp(reach, -0.6F, grip.z());
            CanHands.arm(
                    player,
                    left,
                    pose,
                    buffers,
                    light,
                    Mth.lerp(place, startX, targetX),
                    Mth.lerp(place, startY, targetY),
                    Mth.lerp(place, startZ, targetZ),
                    mirror);
        }
        pose.popPose();
    }
}
