/*
 * Replaces the first-person hand render for crunch produce. It draws the item through
 * CrunchRenderer and the arm through CanHands. While the item is being eaten, a pose is built from
 * the use animation time: the item enters, makes three bites, is discarded and then falls away.
 * Urgent use replaces that timeline with its own motion. For carrots, the last eating pose is kept
 * separately for each hand, so that on release the carrot eases back to idle over six ticks. That
 * state is cleared through reset, which EatingLifecycle calls.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.pantry.CrunchUse;
import dev.pantry.EatingModes;
import dev.pantry.UrgentUse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class CrunchHands {
    /**
     * Player whose return poses are stored; when a different player is rendered, both slots are
     * cleared before use.
     */
    private static LocalPlayer poseOwner;
    /**
     * Gives both hands fresh return state, so no pose or item carries over after a lifecycle
     * reset.
     */
    static void reset() { poseOwner = null; for (int i = 0; i < carrotReturn.length; i++) carrotReturn[i] = new ReturnPose(); }
    /**
     * Slot 0 is the main hand and slot 1 the off hand.
     */
    private static final ReturnPose[] carrotReturn = {new ReturnPose(), new ReturnPose()};

    private static final class ReturnPose {
        /**
         * A start of -1 means no return blend is running; a lastSeen of -1000 makes the first
         * frame look like a gap longer than two ticks.
         */
        boolean active; float start = -1F, lastSeen = -1000F, x, y, z, pitch;
        Vector3f wrist = new Vector3f(); Item item;
    }

    /**
     * Maps t from the span a..b onto 0..1 as (t - a) / (b - a) before smoothing; for example,
     * ease(12, 10, 14) smooths 0.5.
     */
    private static float ease(float t, float a, float b) { return CanRenderer.smooth((t - a) / (b - a)); }

    @SubscribeEvent
    public static void render(RenderHandEvent event) {
        // Runs first so that a changed player, world or preference clears stale hand state before
        // this frame reads it.
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // Active only when the item currently in use is a crunch item; an idle crunch item in hand
        // takes the other branches.
        boolean active = player.isUsingItem() && CrunchUse.isCrunch(player.getUseItem());
        if (!active && PunchyCompat.usesPunchyHold()) return;
        // While eating, only the hand in use is taken over; the other hand is left to the normal
        // renderer.
        if (active && event.getHand() != player.getUsedItemHand()) return;
        ItemStack stack = active ? player.getUseItem() : event.getItemStack();
        if (!CrunchUse.isCrunch(stack)) return;
        // If the player is using some other item, an idle crunch item in hand is not redrawn here.
        if (player.isUsingItem() && !active) return;
        event.setCanceled(true);

        // Mirrors when exactly one of these is true: main arm is left, or this is the off hand.
        // For example, a left-handed player's off hand is drawn on the right, so it is not
        // mirrored.
        boolean mirror = (player.getMainArm() == HumanoidArm.LEFT) ^ (event.getHand() == InteractionHand.OFF_HAND);
        boolean carrot = CrunchUse.isCarrot(stack);
        // Elapsed use ticks are the full duration minus what remains, including the partial tick,
        // and CrunchUse turns them into animation time.
        float t = active
                ? CrunchUse.animationTime(stack, CrunchUse.duration(stack) - UrgentUse.remaining(player, event.getPartialTick()))
                : 0F;
        // The raise-in lasts 14 ticks for carrots and 10 ticks for other produce.
        float enter = active ? ease(t, 0F, carrot ? 14F : 10F) : 0F;
        float scale = 0.065F;
        float x = Mth.lerp(enter, 0.400F, 0.320F);
        float y = Mth.lerp(enter, carrot ? -0.320F : -0.550F, -0.350F);
        float z = carrot ? Mth.lerp(enter, -1.050F, -0.900F) : -0.900F;
        // Non-carrot produce turns -120 degrees between ticks 31 and 39 and again between 57 and
        // 65, for -240 degrees in all.
        float yaw = carrot ? 0F : -120F * (ease(t, 31F, 39F) + ease(t, 57F, 65F));
        float pitch = carrot ? Mth.lerp(enter, 0F, -90F) : 10F;
        if (carrot) {
            // Pitch swings the grip point on an arc, so the translation is corrected to make the
            // grip travel in a straight line. At enter 0 the rotated grip is (0.09, 3.5s, 0.035),
            // and at enter 1 (pitch -90) it is (0.09, 0.035, -3.5s). Both corrections are
            // therefore zero at the ends and apply only in between.
            Vector3f grip = new Vector3f(0.090F, 3.5F * scale, 0.035F).rotateX((float) Math.toRadians(pitch));
            y += Mth.lerp(enter, 3.5F * scale, 0.035F) - grip.y;
            z += Mth.lerp(enter, 0.035F, -3.5F * scale) - grip.z;
        }
        if (active) for (int i = 0; i < 3; i++) {
            // Bites land at t 24, 50 and 76. Each hold ramps up over the 10 ticks before the bite
            // and releases between 1 and 7 ticks after it.
            float bite = 24 + i * 26;
            float hold = ease(t, bite - 10F, bite) * (1F - ease(t, bite + 1F, bite + 7F));
            // Under urgent use, the hold is at least 0.62 of the entry ease inside each bite
            // window.
            if (UrgentUse.active(player) && t >= bite - 10F && t < bite + 16F) hold = Math.max(hold, 0.62F * ease(t, 0F, 14F));
            // Carrots go in less deeply on each bite (5.5, then 2.5, then 0 mesh units); other
            // produce always uses 3.25.
            float depth = carrot ? (i == 0 ? 5.5F : i == 1 ? 2.5F : 0F) : 3.25F;
            x = Mth.lerp(hold, x, 0.020F); y = Mth.lerp(hold, y, -0.270F); z = Mth.lerp(hold, z, -0.140F - depth * scale);
        }
        // Between ticks 80 and 86 the item drops 0.15 and pulls back 0.08.
        float discard = active ? ease(t, 80F, 86F) : 0F;
        y -= 0.150F * discard; z -= 0.080F * discard;

        // Urgent use discards the timeline above and rebuilds the whole pose from real urgent time
        // r: rise, chewing wobble, turns at 9–13 and 17–21, and a final drop from tick 28.
        if (active && UrgentUse.active(player)) {
            float r = UrgentUse.real(player, event.getPartialTick());
            float up = UrgentMotion.enter(r);
            float down = UrgentMotion.exit(r, 28F);
            float chew = UrgentMotion.chewing(r, 8F, 16F, 25F);
            yaw = carrot ? 0F : -120F * (UrgentMotion.ease(r, 9F, 13F) + UrgentMotion.ease(r, 17F, 21F));
            pitch = Mth.lerp(up, carrot ? 0F : 10F, carrot ? -90F : 8F) - chew * 3F;
            float depth = carrot ? Mth.lerp(UrgentMotion.ease(r, 9F, 14F), 5.5F, 2.5F) * (1F - UrgentMotion.ease(r, 17F, 23F)) : 3.25F;
            x = Mth.lerp(up, 0.400F, 0.020F) + 0.018F * chew;
            y = Mth.lerp(up, carrot ? -0.320F : -0.550F, -0.270F) - 0.020F * chew - 0.300F * down;
            z = Mth.lerp(up, carrot ? -1.050F : -0.900F, -0.140F - depth * scale) - 0.045F * chew;
        }
        // The wrist is the item's grip offset rotated by pitch and then moved to the item
        // position. It is taken before the fall, so the arm retreats to (0.48, -0.86, -0.5)
        // between ticks 86 and 98 while the item keeps falling.
        Vector3f wrist = new Vector3f(carrot ? 0.090F : 0.120F, carrot ? 3.5F * scale : -3.7F * scale, 0.035F)
                .rotateX((float) Math.toRadians(pitch)).add(x, y, z);
        float retreat = active ? ease(t, 86F, 98F) : 0F;
        wrist.lerp(new Vector3f(0.480F, -0.860F, -0.500F), retreat);
        // The fall grows linearly and is not clamped. At t = 98, fall is 1, so x rises by 0.14, y
        // drops by 1.75, z by 0.42 and pitch by 100 degrees.
        float fall = active ? Math.max(0F, (t - 86F) / 12F) : 0F;
        x += 0.140F * fall; y -= 0.350F * fall + 1.400F * fall * fall; z -= 0.420F * fall; pitch += fall * 100F;

        if (poseOwner != player) { poseOwner = player; for (ReturnPose state : carrotReturn) { state.active = false; state.start = -1F; } }
        ReturnPose state = carrotReturn[event.getHand() == InteractionHand.MAIN_HAND ? 0 : 1];
        if (carrot) {
            float now = player.tickCount + event.getPartialTick();
            // If more than two ticks pass without this hand being drawn, the stored pose is
            // treated as stale.
            if (now - state.lastSeen > 2F) { state.active = false; state.start = -1F; }
            state.lastSeen = now;
            // While eating, the pose is captured every frame so that release can blend from the
            // last one.
            if (active) { state.active = true; state.start = -1F; state.item = stack.getItem();
                state.x = x; state.y = y; state.z = z; state.pitch = pitch; state.wrist.set(wrist);
            } else {
                // The first idle frame after eating starts the six-tick return timer.
                if (state.active) { state.active = false; state.start = now; }
                // The blend runs only while the same item is still held; it moves from the
                // captured pose to the idle pose, and the wrist is rebuilt with the carrot grip
                // offset.
                if (state.start >= 0F && state.item == stack.getItem()) {
                    float back = ease(now, state.start, state.start + 6F);
                    x = Mth.lerp(back, state.x, x); y = Mth.lerp(back, state.y, y); z = Mth.lerp(back, state.z, z);
                    pitch = Mth.lerp(back, state.pitch, pitch);
                    wrist.set(0.090F, 3.5F * scale, 0.035F).rotateX((float) Math.toRadians(pitch)).add(x, y, z);
                    if (back >= 1F) state.start = -1F;
                }
            }
        } else { state.active = false; state.start = -1F; }

        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        pose.pushPose();
        // The attack swing applies only when idle, so it never disturbs the eating pose.
        if (!active) CanHands.attackSwing(player, event, pose);
        // The mirror is applied outside the inner push, so both the item and the arm are flipped;
        // CrunchRenderer detects this from the determinant.
        if (mirror) pose.scale(-1F, 1F, 1F);
        // The inner push keeps the item's rotation and scale away from the arm, which is placed
        // with wrist coordinates in the outer pose.
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.scale(scale, scale, scale);
        // The mesh stage comes from the bites taken so far; an idle item always shows stage 0.
        PantryClient.crunchRenderer().draw(stack, active ? CrunchUse.bites(t) : 0, pose, buffers, light);
        pose.popPose();
        CanHands.arm(player, false, pose, buffers, light, wrist.x, wrist.y, wrist.z, mirror);
        pose.popPose();
    }
}
