/*
 * Replaces first-person hand rendering for raw and cooked meat, whether held, being eaten or just
 * finished. render picks a use time t, builds a Pose from either the normal or the urgent
 * timeline, and draws the model for the current eaten stage. It also draws drips, steam or warmth,
 * the arm at the model's grip, and a separate piece held at the mouth. The last active frame is
 * kept in last, so for 6 ticks after a use ends the pose eases back to idle instead of snapping.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.pantry.EatingModes;
import dev.pantry.RawMeatUse;
import dev.pantry.UrgentUse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class RawMeatHands {
    private static final float SCALE = RawMeatMotion.FIRST_PERSON_SCALE;
    private record Pose(Vector3f origin, Quaternionf rotation) {}
    // Last rendered state of an active use, blended back to idle once the use stops.
    private record Recovery(ItemStack stack, InteractionHand hand, float time, float stamp, Pose pose) {}
    /**
     * last and owner are shared across render calls; both are cleared by reset, and last is also
     * cleared whenever owner changes.
     */
    private static Recovery last;
    private static LocalPlayer owner;

    static void reset() {
        last = null;
        owner = null;
    }

    private static float ease(float t, float start, float end) {
        return RawMeatMotion.ease(t, start, end);
    }

    /**
     * Fixed view-space point that every bite contact is aligned to.
     */
    private static Vector3f mouth() {
        return new Vector3f(0.0F, -0.165F, -0.36F);
    }

    private static Pose pose(ItemStack stack, float t) {
        int bite = RawMeatUse.bite(t);
        float reach = RawMeatMotion.reach(t);
        Quaternionf idleOrientation = new Quaternionf().rotationXYZ(0.22F, 0.25F, 0.28F);
        idleOrientation.slerp(new Quaternionf().rotationXYZ(0.25F, 1.15F, 0.08F), ease(t, 32.0F, 42.0F));
        Quaternionf orientation = RawMeatMotion.rotationAt(stack, t, false);
        orientation = idleOrientation.slerp(orientation, reach);
        Vector3f idleOrigin = new Vector3f(0.22F, -0.36F, -0.68F)
                .lerp(new Vector3f(0.57F, -0.46F, -0.82F), ease(t, 32.0F, 42.0F));
        Vector3f contact = RawMeatMotion.contact(stack, bite)
                .mul(SCALE)
                .rotate(orientation);
        // Placing the origin at mouth minus the scaled, rotated contact puts the current bite's
        // contact point exactly on the mouth.
        Vector3f biteOrigin = mouth().sub(contact);
        // reach blends from the idle pose, which itself shifts between ticks 32 and 42, into the
        // bite pose, and recoil adds an offset on top.
        Vector3f origin = idleOrigin.lerp(biteOrigin, reach)
                .add(0.15F * RawMeatMotion.recoil(t), -0.09F * RawMeatMotion.recoil(t), -0.03F * RawMeatMotion.recoil(t));
        // From tick 94 the whole piece sinks, reaching 0.38 lower at tick 102.
        if (t >= 94.0F) {
            origin.y -= 0.38F * ease(t, 94.0F, 102.0F);
        }
        return new Pose(origin, orientation);
    }

    private static void draw(ItemStack stack, String suffix, Pose pose, PoseStack poseStack,
                             PantryBuffers buffers, int light) {
        poseStack.pushPose();
        poseStack.translate(pose.origin.x, pose.origin.y, pose.origin.z);
        poseStack.mulPose(pose.rotation);
        poseStack.scale(SCALE, SCALE, SCALE);
        PantryClient.rawMeatRenderer().draw(RawMeatMotion.key(stack) + suffix, poseStack, buffers, light);
        poseStack.popPose();
    }

    private static Pose urgentPose(ItemStack stack, float t) {
        if (!RawMeatUse.isMutton(stack)) {
            // Non-mutton meat enters over ticks 0–7 and chews in a pulse rising over 10–13 and
            // falling over 15–19. Its contact slides from bite 0 to bite 2 over 14–23, and it
            // leaves toward a low rest point over 26–30.
            float enter = UrgentMotion.ease(t, 0.0F, 7.0F);
            float slide = UrgentMotion.ease(t, 14.0F, 23.0F);
            float leave = UrgentMotion.ease(t, 26.0F, 30.0F);
            float chew = UrgentMotion.ease(t, 10.0F, 13.0F)
                    * (1.0F - UrgentMotion.ease(t, 15.0F, 19.0F));
            Quaternionf orientation = new Quaternionf()
                    .rotationXYZ(0.22F, 0.25F, 0.28F)
                    .slerp(RawMeatMotion.rotation(stack, 0, false, 0.0F), enter);
            orientation.rotateZ(-0.18F * chew);
            Vector3f contact = RawMeatMotion.contact(stack, 0)
                    .lerp(RawMeatMotion.contact(stack, 2), slide);
            Vector3f origin = new Vector3f(0.22F, -0.36F, -0.68F)
                    .lerp(mouth().sub(contact.mul(SCALE).rotate(orientation)), enter);
            origin.add(0.10F * chew, -0.025F * chew, -0.10F * chew)
                    .lerp(new Vector3f(0.35F, -0.76F, -0.64F), leave);
            return new Pose(origin, orientation);
        }
        // Mutton flips half a turn over ticks 12–16 and tilts back a quarter turn over 22–25, with
        // the contact moving through bites 0, 1 and 2 in step; the net PI/2 matches the bite-2
        // rotation.
        float enter = UrgentMotion.enter(t);
        float leave = UrgentMotion.exit(t, 30.0F);
        float turn = UrgentMotion.ease(t, 12.0F, 16.0F);
        float lower = UrgentMotion.ease(t, 22.0F, 25.0F);
        int bite = t < 16.0F ? 0 : t < 25.0F ? 1 : 2;
        float chew = UrgentMotion.chewing(t, 8.0F, 20.0F);
        Quaternionf orientation = RawMeatMotion.rotation(stack, 0, false, 0.0F);
        if (RawMeatUse.isMutton(stack)) {
            orientation.rotateX((float) Math.PI * turn - ((float) Math.PI * 0.5F) * lower);
        }
        orientation.rotateZ(-0.14F * chew).rotateX(0.12F * chew);
        Vector3f contact = RawMeatMotion.contact(stack, 0)
                .lerp(RawMeatMotion.contact(stack, 1), turn)
                .lerp(RawMeatMotion.contact(stack, 2), lower);
        Vector3f origin = mouth().sub(contact.mul(SCALE).rotate(orientation));
        origin.add(0.065F * chew, -0.035F * chew, -0.045F * chew);
        origin = new Vector3f(0.22F, -0.36F, -0.68F).lerp(origin, enter);
        origin.add(0.12F * leave, -0.40F * leave, -0.08F * leave);
        return new Pose(origin, orientation);
    }

    @SubscribeEvent
    public static void render(RenderHandEvent event) {
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // A different LocalPlayer instance discards recovery state left by the previous one.
        if (owner != player) {
            owner = player;
            last = null;
        }
        boolean active = player.isUsingItem() && RawMeatUse.isMeat(player.getUseItem());
        // With Punchy loaded, only active meat use is rendered here; idle and recovery frames
        // return without cancelling the event.
        if (!active && PunchyCompat.usesPunchyHold()) return;
        float now = player.tickCount + event.getPartialTick();
        // Recovery lasts 6 ticks after the last active frame, only while no item is in use and
        // only for the hand that was eating.
        boolean persistent = !active && !player.isUsingItem()
                && last != null && now - last.stamp < 6.0F && event.getHand() == last.hand;
        if (active && event.getHand() != player.getUsedItemHand()) return;
        ItemStack stack = active ? player.getUseItem() : persistent ? last.stack : event.getItemStack();
        // Returns for non-meat stacks and while some other item is in use, leaving those frames
        // uncancelled.
        if (!RawMeatUse.isMeat(stack) || (player.isUsingItem() && !active)) return;
        event.setCanceled(true);
        // Active time rises toward 102 as the use runs out; recovery reuses the last recorded time
        // and idle holding uses 0.
        float t = active ? RawMeatUse.DURATION - UrgentUse.remaining(player, event.getPartialTick()) : persistent ? last.time : 0.0F;
        Pose pose = (active && UrgentUse.active(player))
                ? urgentPose(stack, UrgentUse.real(player, event.getPartialTick()))
                : pose(stack, t);
        if (persistent) {
            // Blends from the last active pose toward the idle pose; 3 ticks after the stamp the
            // factor is CanRenderer.smooth(0.5).
            float a = ease(now - last.stamp, 0.0F, 6.0F);
            Pose idle = pose(stack, 0.0F);
            Vector3f origin = new Vector3f(last.pose.origin).lerp(idle.origin, a);
            Quaternionf rotation = new Quaternionf(last.pose.rotation).slerp(idle.rotation, a);
            pose = new Pose(origin, rotation);
        }
        // Recorded only while active. The stack copy keeps the recovery model apart from later
        // changes to the held stack, and now becomes the stamp that recovery ages from.
        if (active) last = new Recovery(stack.copy(), event.getHand(), t, now, pose);
        boolean mirror = (player.getMainArm() == HumanoidArm.LEFT) ^ (event.getHand() == InteractionHand.OFF_HAND);
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        CanHands.equip(event, poseStack);
        // The attack swing applies only to plain holding, never during eating or recovery.
        if (!active && !persistent) CanHands.attackSwing(player, event, poseStack);
        if (mirror) poseStack.scale(-1.0F, 1.0F, 1.0F);
        PantryBuffers buffers = new PantryBuffers(event.getMultiBufferSource(), true);
        int light = CanHands.firstPersonLight(event);
        int stage = active || persistent ? RawMeatUse.stage(t) : 0;
        // If the eating hand still holds an identical stack, recovery shows the whole model (stage
        // 0) instead of the eaten stage.
        if (persistent && ItemStack.isSameItemSameComponents(player.getItemInHand(last.hand), last.stack)) stage = 0;
        // Stages 0–2 draw the partly eaten model; from stage 3 only mutton draws anything, its
        // bone.
        if (stage < 3) {
            draw(stack, "_" + stage, pose, poseStack, buffers, light);
        } else if (RawMeatUse.isMutton(stack)) {
            Pose bone = pose;
            if (t >= 97.0F) {
                // Past tick 97 the bone falls from its tick-97 pose and keeps aging through
                // recovery: at t 100, two ticks after the stamp, age 5 gives offsets 0.07, -0.28
                // and -0.06 and -0.6 radians of roll.
                float age = t - 97.0F + (persistent ? (now - last.stamp) : 0.0F);
                Pose at97 = pose(stack, 97.0F);
                bone = new Pose(new Vector3f(
                                at97.origin).add(0.014F * age, -0.026F * age - 0.006F * age * age, -0.012F * age),
                        new Quaternionf(at97.rotation).rotateZ(-age * 0.12F));
            }
            draw(stack, "_3", bone, poseStack, buffers, light);
        }
        if (active && stage > 0 && stage < 3) {
            Vector3f local = RawMeatContacts.cut(RawMeatMotion.key(stack), stage - 1)
                    .mul(SCALE)
                    .rotate(pose.rotation)
                    .add(pose.origin);
            // Drip age restarts with stage 2, counted from tick 46 instead of 0.
            float age = stage == 1 ? t : t - 46.0F;
            PantryClient.rawMeatRenderer().drips(poseStack, buffers, light, local, age, false, RawMeatUse.isCooked(stack));
        }
        // The grip point is carried into view space the same way as the model, so the arm stays on
        // the meat.
        Vector3f grip = RawMeatMotion.grip(stack)
                .mul(SCALE)
                .rotate(pose.rotation)
                .add(pose.origin);
        CanHands.arm(player, false, poseStack, buffers, light, grip.x, grip.y, grip.z, mirror);
        if (!active && !persistent && RawMeatUse.isCooked(stack)) {
            // A zero vector transformed this way is just pose.origin. Warmth rises from 0.06 above
            // it toward a blade point on the model, and only while a cooked piece is simply held.
            Vector3f emitter = new Vector3f(0.0F, 0.0F, 0.0F)
                    .mul(SCALE)
                    .rotate(pose.rotation)
                    .add(pose.origin);
            Vector3f blade = new Vector3f(2.0F,
                    2.0F,
                    RawMeatUse.isMutton(stack) ? 2.0F : 4.0F)
                    .mul(SCALE)
                    .rotate(pose.rotation)
                    .add(pose.origin);
            PantryClient.rawMeatRenderer().warm(poseStack, buffers, light,
                    new Vector3f(emitter).add(0.0F, 0.06F, 0.0F), blade, now, false);
        }
        if ((active || persistent) && stage < 3 && RawMeatUse.isCooked(stack)) {
            Vector3f emitter = new Vector3f(pose.origin).add(0.0F, 0.06F, 0.0F);
            PantryClient.rawMeatRenderer().steam(poseStack, buffers, light, emitter, now, false);
        }
        // A separate mouth piece is shown during normal use, and during urgent use only for
        // mutton; a negative index means none.
        int piece = active && (!UrgentUse.active(player) || RawMeatUse.isMutton(stack)) ? RawMeatUse.mouthPiece(t) : -1;
        if (piece >= 0) {
            // Piece 0 belongs to the bite starting at tick 32 and piece 1 to the one at 78. They
            // are swallowed over ticks 58–62 and 80–82 by sliding 0.15 along +z.
            float start = piece == 0 ? 32.0F : 78.0F;
            float swallow = ease(t, piece == 0 ? 58.0F : 80.0F, piece == 0 ? 62.0F : 82.0F);
            // Twist is frozen at the piece's start tick so the piece stops turning with the hand.
            // Mutton pieces also settle over 8 ticks to a flat or flipped orientation and drop
            // 0.03.
            Quaternionf orientation = RawMeatMotion.rotation(stack, piece, false, RawMeatMotion.twist(start));
            float seat = RawMeatUse.isMutton(stack) ? ease(t, start, start + 8.0F) : 0.0F;
            if (seat > 0.0F) orientation.slerp(new Quaternionf().rotationX(piece == 0 ? 0.0F : (float) Math.PI), seat);
            Vector3f piecePosition = mouth().sub(RawMeatMotion.contact(stack, piece).mul(SCALE).rotate(orientation));
            piecePosition.y -= 0.030F * seat;
            piecePosition.add(0.0F, 0.0F, 0.150F * swallow);
            Pose held = new Pose(piecePosition, orientation);
            draw(stack, "_piece_" + piece, held, poseStack, buffers, light);
            Vector3f cut = RawMeatContacts.cut(RawMeatMotion.key(stack), piece)
                    .mul(SCALE)
                    .rotate(orientation)
                    .add(piecePosition);
            // Only the first piece drips.
            if (piece == 0) {
                PantryClient.rawMeatRenderer().drips(poseStack, buffers, light, cut, t, false, RawMeatUse.isCooked(stack));
            }
        }
        poseStack.popPose();
    }
}
