/*
 * Replaces first-person hand rendering while the local player uses a non-empty can in the custom
 * eating mode: the can is drawn before the camera with one skinned arm holding it, while the other
 * arm pulls the tab of a sealed can or lifts a spoon from an open one. hands derives a 0..1
 * progress from the use duration and remaining time, and every key-framed position follows it.
 * tick and input share two static flags so that, once a can use ends with the use key still down,
 * further use presses are cancelled until the key is released.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.pantry.CanContents;
import dev.pantry.CanItem;
import dev.pantry.EatingModes;
import dev.pantry.UrgentUse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Draws the first-person can sequence: a sealed can is opened with the free hand,
 * an open can is eaten from with a spoon held in the free hand. */
@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class CanHands {
    /** Scale of the can model in first person. */
    private static final float CAN_SCALE = 0.58f;
    /**
     * Forward tilt in degrees of the can about x; spoonPoint and the pull-tab path use the same
     * angle to follow points on the tilted can.
     */
    private static final float CAN_TILT = 48.0f;

    /** Lowers the hands while the item is being equipped. */
    public static void equip(RenderHandEvent event, PoseStack pose) {
        // Equip progress is clamped, so the offset runs from 0 down to -.6.
        pose.translate(0f, -.6f * Mth.clamp(event.getEquipProgress(), 0f, 1f), 0f);
    }

    /** Light used for drawing the first-person hands. */
    public static int firstPersonLight(RenderHandEvent event) {
        return event.getPackedLight();
    }

    /**
     * Written by tick and read by input; releaseRequired stays set until the use key is seen
     * released.
     */
    private static boolean wasUsingCan, releaseRequired;

    static void reset() { wasUsingCan = releaseRequired = false; }

    // Reproduces the vanilla attack swing rotation.
    public static void attackSwing(LocalPlayer player, RenderHandEvent event, PoseStack pose) {
        float swing = event.getSwingProgress();
        if (swing <= 0f) return;
        // True when the swinging hand is on the body's right; side flips the sign of the yaw and
        // roll.
        boolean right = (event.getHand() == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        // early is sin(swing² π): at swing .5 it is sin(π/4), about .71, so the yaw has eased from
        // 45 to about 31 degrees.
        int side = right ? 1 : -1; float early = Mth.sin(swing * swing * (float) Math.PI);
        pose.mulPose(Axis.YP.rotationDegrees(side * (45f - 20f * early)));
        // sweep peaks sooner, at swing .25 where the square root is .5, and drives the roll and
        // the downward pitch.
        float sweep = Mth.sin(Mth.sqrt(swing) * (float) Math.PI);
        pose.mulPose(Axis.ZP.rotationDegrees(side * -20f * sweep));
        pose.mulPose(Axis.XP.rotationDegrees(-80f * sweep));
        // At swing 1 both early and sweep are 0, so this yaw cancels the first 45 degrees and the
        // pose ends unrotated.
        pose.mulPose(Axis.YP.rotationDegrees(side * -45f));
    }

    @SubscribeEvent public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        PlacedFoodKeys.tick();
        // These run on every client tick, before the checks below, even when no player exists.
        EatingLifecycle.check(); EatingClientConfig.sync(); EatingToggle.validate();
        // Without a player or level both flags are cleared, so a pending block does not carry into
        // the next world.
        if (mc.player == null || mc.level == null) { wasUsingCan = releaseRequired = false; return; }
        if (!EatingModes.custom(mc.player)) { reset(); return; }
        // Counts as using only while the current use item is a CanItem.
        boolean using = mc.player.isUsingItem() && mc.player.getUseItem().getItem() instanceof CanItem;
        if (!mc.options.keyUse.isDown()) releaseRequired = false;
        // When a can use ends while the use key is still held, the key must be
        // released before another use starts.
        else if (wasUsingCan && !using) releaseRequired = true;
        wasUsingCan = using;
    }

    @SubscribeEvent public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        // Cancels the use press and its hand swing while a release is still required.
        if (event.isUseItem() && releaseRequired) { event.setCanceled(true); event.setSwingHand(false); }
    }

    @SubscribeEvent public static void hands(RenderHandEvent event) {
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) return;
        Minecraft mc = Minecraft.getInstance(); var player = mc.player;
        // Only an active can use is handled here; otherwise vanilla hand rendering goes ahead.
        if (player == null || !player.isUsingItem() || !(player.getUseItem().getItem() instanceof CanItem item)) return;
        if (item.kind() == CanItem.Kind.EMPTY) return;   // an empty shell holds as a plain item
        // Cancelling suppresses the vanilla draw for both hands, and the whole scene is drawn
        // once, in the pass for the hand holding the can.
        event.setCanceled(true);
        if (event.getHand() != player.getUsedItemHand()) return;   // the free hand is drawn by the sequence
        // Progress is the used share of the use duration, with partial ticks: a duration of 32
        // with 8 remaining gives .75, and the clamp keeps it in 0..1.
        ItemStack stack = player.getUseItem(); float progress = Mth.clamp((item.getUseDuration(stack, player) - UrgentUse.remaining(player, event.getPartialTick())) / item.getUseDuration(stack, player), 0f, 1f);
        // A sealed can passes progress as the lid progress and 0 for eating; an open can passes a
        // full lid and progress as the eating progress.
        boolean opening = item.kind() == CanItem.Kind.SEALED;
        var pose = event.getPoseStack(); var buffers = new PantryBuffers(event.getMultiBufferSource(), true); int light = event.getPackedLight();
        // The sequence is authored for one handedness and mirrored for the other.
        boolean mirror = player.getMainArm() == HumanoidArm.RIGHT; pose.pushPose(); if (mirror) pose.scale(-1f, 1f, 1f);
        // Brings the can in from the holding side at the start of the use.
        float enter = CanRenderer.smooth(progress / .13f);
        boolean holdingRight = (player.getUsedItemHand() == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        // The sign flips again under the mirror, so the can enters from the holding hand's side:
        // holding right with the flip gives -.38, which the x scale turns into +.38.
        float entryX = (holdingRight ? .38f : -.38f) * (mirror ? -1 : 1);
        // Over the first 13% of the use the can slides from the entry point to its rest near the
        // centre; after that enter is 1 and the position holds.
        float cx = Mth.lerp(enter, entryX, .02f), cy = Mth.lerp(enter, -.68f, -.49f), cz = -1.05f;
        pose.pushPose(); pose.translate(cx, cy, cz); pose.mulPose(Axis.XP.rotationDegrees(CAN_TILT)); pose.mulPose(Axis.YP.rotationDegrees(12f)); pose.scale(CAN_SCALE, CAN_SCALE, CAN_SCALE);
        PantryClient.canRenderer().drawCan(stack, pose, buffers, light, opening ? progress : 1f, opening ? 0f : progress);
        pose.popPose();
        // The holding arm's hand sits at a fixed offset from the can's origin.
        arm(player, false, pose, buffers, light, cx + .225f, cy + .03f, cz + .04f);
        if (opening) {
            // The free hand reaches for the pull tab, follows it as the lid lifts,
            // then moves away at the end.
            float grasp = CanRenderer.smooth(progress / .13f);
            // grasp covers the first 13% of the use, finish the last 17%, from progress .83.
            float finish = CanRenderer.smooth((progress - .83f) / .17f);
            // Tab position in can pixels, scaled by CAN_SCALE/16 (.58 / 16 = .03625) and turned by
            // the can's Y and X rotations, so it lands where the tab is drawn.
            var tab = CanRenderer.tabPoint(progress).mul(.03625f).rotateY((float) Math.toRadians(12f)).rotateX((float) Math.toRadians(CAN_TILT));
            // Unit up vector turned by the lid's current angle and the can's rotations; the pinch
            // point sits .18 along it from the tab.
            var lift = new Vector3f(0f, 1f, 0f).rotateX((float) Math.toRadians(CanRenderer.lidAngle(progress))).rotateY((float) Math.toRadians(12f)).rotateX((float) Math.toRadians(CAN_TILT));
            // The hand moves from a rest point onto the tab as grasp goes from 0 to 1, then finish
            // pulls it down, left and toward the camera.
            float pinchX = Mth.lerp(grasp, -.48f, cx + tab.x - .16f + lift.x * .18f) - finish * .4f;
            float pinchY = Mth.lerp(grasp, -.6f, cy + tab.y + lift.y * .18f) - finish * .45f;
            float pinchZ = Mth.lerp(grasp, -.6f, cz + tab.z + lift.z * .18f) + finish * .2f;
            arm(player, true, pose, buffers, light, pinchX, pinchY, pinchZ);
        } else {
            float[] head = spoonPoint(progress, cx, cy, cz, CanItem.remaining(stack));
            // seat ramps from 0 to 1 between progress .36 and .68.
            float seat = CanRenderer.smooth((progress - .36f) / .32f);
            // The spoon turns and tilts further as it is lifted out of the can.
            float yaw = Mth.lerp(seat, -145f, -168f), spoonLift = Mth.lerp(seat, -45f, -55f);
            pose.pushPose(); pose.translate(head[0], head[1], head[2]);
            pose.mulPose(Axis.YP.rotationDegrees(yaw)); pose.mulPose(Axis.XP.rotationDegrees(spoonLift)); pose.scale(.8f, .8f, .8f);
            // The spoon shows its load only while progress is between .3 and .66, tinted by
            // CanContents.
            CanRenderer.spoon(pose, buffers, light, progress > .3f && progress < .66f, CanContents.color(stack)); pose.popPose();
            // The hand grips the handle .225 from the bowl, along the direction set by the spoon's
            // yaw and tilt, so it follows the spoon.
            float grip = .225f; float grabX = head[0] + (float) Math.sin(Math.toRadians(yaw)) * (float) Math.cos(Math.toRadians(spoonLift)) * grip;
            float grabY = head[1] - (float) Math.sin(Math.toRadians(spoonLift)) * grip;
            float grabZ = head[2] + (float) Math.cos(Math.toRadians(yaw)) * (float) Math.cos(Math.toRadians(spoonLift)) * grip;
            arm(player, true, pose, buffers, light, grabX, grabY, grabZ);
        }
        pose.popPose();
    }

    /**
     * Spoon bowl position through the eating cycle, interpolated between key
     * frames with a Catmull-Rom spline. The contents surface drops as fewer
     * servings remain; the segment ending at the fifth key holds still.
     */
    private static float[] spoonPoint(float p, float cx, float cy, float cz, int remaining) {
        // Height of the contents surface along the can's axis: 3 servings give .58 × 10.72 / 16 ≈
        // .389, and each missing serving lowers it by 3.1 can pixels.
        float height = CAN_SCALE * (CanRenderer.FULL - CanRenderer.SERVING_DROP * (CanItem.SERVINGS - remaining)) / 16f;
        // The height runs along the tilted axis, so cos gives its y part and sin its z part.
        float surface = cy + height * (float) Math.cos(Math.toRadians(CAN_TILT));
        float surfaceZ = cz + height * (float) Math.sin(Math.toRadians(CAN_TILT));
        // Each key is time, x, y, z: the second to fourth keys dip into the contents and rise
        // again, the next two hold still and the last returns to rest.
        float[][] key = {{0, -.45f, -.55f, -.60f}, {.18f, cx - .03f, surface + .12f, surfaceZ + .035f},
                {.32f, cx + .025f, surface - .015f, surfaceZ + .025f},
                {.47f, cx - .025f, surface + .17f, surfaceZ + .10f},
                {.70f, -.29f, -.33f, -.35f}, {.80f, -.29f, -.33f, -.35f}, {1f, -.45f, -.55f, -.55f}};
        // The first key whose time is at or past p closes the segment, and t is the share through
        // it: p .25 falls between .18 and .32, giving t .5.
        for (int i = 1; i < key.length; i++) if (p <= key[i][0]) {
            float t = (p - key[i - 1][0]) / (key[i][0] - key[i-1][0]); float[] point = new float[3];
            for (int axis = 1; axis <= 3; axis++) {
                // Neighbour keys are clamped at both ends, so the first and last segments reuse
                // their end key as the missing neighbour.
                float a0 = key[Math.max(0, i - 2)][axis], a1 = key[i - 1][axis], a2 = key[i][axis], a3 = key[Math.min(key.length - 1, i + 1)][axis];
                // For i of 5 (.70 to .80) the start key is returned unchanged; every other segment
                // evaluates the uniform Catmull-Rom cubic.
                if (i == 5) point[axis - 1] = a1; else point[axis - 1] = .5f * (2f * a1 + (-a0 + a2) * t + (2f * a0 - 5f * a1 + 4f * a2 - a3) * t * t + (-a0 + 3f * a1 - 3f * a2 + a3) * t * t * t);
            }
            return point;
        } return new float[]{-.45f, -.55f, -.55f};
    }

    /** Draws a skinned arm whose hand is at the given point, pointing back toward
     * the shoulder. */
    public static void arm(LocalPlayer player, boolean left, PoseStack pose, MultiBufferSource buffers, int light, float x, float y, float z) {
        arm(player, left, pose, buffers, light, x, y, z, player.getMainArm() == HumanoidArm.RIGHT);
    }

    public static void arm(LocalPlayer player, boolean left, PoseStack pose, MultiBufferSource buffers, int light, float x, float y, float z, boolean mirrored) {
        if (armHidden(player)) return;
        // Slim skins have arms 3 pixels wide, others 4.
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        // With the pose flipped on x, the arm drawn on the left is the player's right, so the skin
        // region is swapped.
        boolean skinLeft = mirrored ? !left : left;
        float width = slim ? 3f : 4f; pose.pushPose(); pose.translate(x, y, z);
        // Rough shoulder positions; the arm's -y axis is turned to point from the hand toward one,
        // so the arm runs back to the screen edge.
        var anchor = left ? new Vector3f(-.58f, -.82f, -.4f) : new Vector3f(.58f, -.82f, -.4f);
        pose.mulPose(new Quaternionf().rotationTo(new Vector3f(0, -1, 0), anchor.sub(x, y, z).normalize()));
        // The 1/16 scale makes box sizes skin pixels.
        pose.scale(.0625f, .0625f, .0625f); var out = buffers.getBuffer(RenderType.entityCutoutNoCull(player.getSkin().texture()));
        // In the 64×64 skin layout the left arm sits at 32,48 and the right at 40,16; sleeves use
        // 48,48 and 40,32 and are inflated by .25.
        skinBox(pose, out, light, width, skinLeft ? 32 : 40, skinLeft ? 48 : 16, 0);   // base layer
        if (player.isModelPartShown(skinLeft ? PlayerModelPart.LEFT_SLEEVE : PlayerModelPart.RIGHT_SLEEVE))
            skinBox(pose, out, light, width, skinLeft ? 48 : 40, skinLeft ? 48 : 32, .25f);
        pose.popPose();
    }

    /** Arms are not drawn for invisible players. */
    public static boolean armHidden(Player player) {
        return player.isInvisible() || player.hasEffect(MobEffects.INVISIBILITY);
    }

    private static void skinBox(PoseStack pose, VertexConsumer out, int light, float width, int u, int v, float inflate) {
        // Six face rectangles in skin pixels around the u,v corner: the first four are the
        // 12-pixel-tall sides, the last two the 4-pixel caps.
        float[][] rect = {{u + 4, v + 4, u + 4 + width, v + 16}, {u + 8 + width, v + 4, u + 8 + 2 * width, v + 16}, {u, v + 4, u + 4, v + 16}, {u + 4 + width, v + 4, u + 8 + width, v + 16}, {u + 4 + width, v, u + 4 + 2 * width, v + 4}, {u + 4, v, u + 4 + width, v + 4}};
        // The side faces get their top and bottom v swapped, and every value is divided by 64 into
        // 0..1 coordinates.
        for (int f = 0; f < 6; f++) { if (f < 4) { float t = rect[f][1]; rect[f][1] = rect[f][3]; rect[f][3] = t; } for (int j = 0; j < 4; j++) rect[f][j] /= 64f; }
        // The box is width by 12 by 4 pixels, running 12 along -y from the hand at the origin
        // toward the shoulder, grown on every side by inflate.
        CanRenderer.box(pose, out, light, -width / 2 - inflate, -12 - inflate, -2 - inflate, width / 2 + inflate, inflate, 2 + inflate, rect);
    }
}
