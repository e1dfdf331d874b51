/*
 * Replaces the vanilla first-person hand render for poultry in three cases: while poultry is being
 * used, while it is just held, and for six ticks after use stops. The render handler picks a
 * clock, either the authored timeline age or the real urgent-use time. It builds a Scene (a body
 * Pose plus two wrist targets) through scene or urgentScene, then draws the body model, torn legs
 * or the fast piece, drips, steam and both arms through CanHands. The static fields last and owner
 * carry a Recovery snapshot between frames so later frames can blend back to idle.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.pantry.EatingModes;
import dev.pantry.PoultryUse;
import dev.pantry.UrgentUse;
import dev.norneria.core.PoultryTimeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class PoultryHands {

    /**
     * Maps a model-space point into hand space by scaling, then rotating by q, then adding at. For
     * example, scale 0.034 turns legGrip(0) (8, 0.5, -3.5) into (0.272, 0.017, -0.119) before the
     * rotation.
     */
    private record Pose(Vector3f at, Quaternionf q, float scale) {
        Vector3f point(Vector3f local) {
            return new Vector3f(local).mul(scale).rotate(q).add(at);
        }
    }

    /**
     * The right and left wrist targets are in the same space as body.at and are passed to
     * CanHands.arm.
     */
    private record Scene(Pose body, Vector3f right, Vector3f left) {}

    /**
     * Holds the last eaten frame: a copied stack, the hand, the timeline age, the client-time
     * stamp, the drawn scene, and the urgent flag and clock. render reads it for up to six ticks
     * after use ends.
     */
    private record Recovery(ItemStack stack, InteractionHand hand, float t, float stamp, Scene scene,
            boolean urgent, float real) {}
    private static Recovery last; private static LocalPlayer owner;

    private static float ease(float t, float from, float to) { return PoultryMotion.ease(t, from, to); }

    private static Vector3f mouth() { return new Vector3f(0f, -0.14f, -0.35f); }

    private static Vector3f rest(boolean left) { return new Vector3f(left ? -0.50f : 0.50f, -0.54f, -0.58f); }

    /**
     * The body starts at a side-specific spot, slides toward x=-0.22 by tick 12, toward x=+0.22
     * over ticks 50–62, and to the centre over 102–112. Strain tilts it about Z and nudges x, and
     * the sign flips at tick 50. bodyBite then pulls it toward the spot where the contact point
     * meets the mouth, using contact 2 before tick 132 and 3 after.
     */
    private static Pose body(ItemStack stack, float t, boolean left) {
        float scale = PoultryMotion.scale(stack);
        Vector3f at = new Vector3f(left ? -0.26f : 0.26f, -0.35f, -0.72f)
                .lerp(new Vector3f(-0.22f, -0.30f, -0.73f), ease(t, 0f, 12f));
        at.lerp(new Vector3f(0.22f, -0.30f, -0.73f), ease(t, 50f, 62f));
        at.lerp(new Vector3f(0f, -0.30f, -0.75f), ease(t, 102f, 112f));
        Quaternionf q = PoultryMotion.rotation(t, false);
        float tension = PoultryTimeline.strain(t);
        float dir = t < 50f ? -1f : 1f;
        q.premul(new Quaternionf().rotationZ(dir * 0.14f * tension));
        at.x += dir * 0.012f * tension;
        int side = t < 132f ? 2 : 3;
        // lerp mutates at and returns it, so bite and at are the same vector, and the edits below
        // still reach the returned pose.
        Vector3f bite = at.lerp(mouth().sub(PoultryMotion.contact(stack, side).mul(scale).rotate(q)),
                PoultryTimeline.bodyBite(t));
        // Dips 0.10 over ticks 162–166, then falls with a quadratic y term and tumbles about X.
        // Four ticks in, y drops a further 0.025*4 + 0.005*16 = 0.18.
        float dip = ease(t, 162f, 166f); at.y -= 0.10f * dip;
        if (t >= 166f) {
            float drop = t - 166f;
            at.add(0.006f * drop, -0.025f * drop - 0.005f * drop * drop, -0.015f * drop);
            q.rotateX(drop * 0.10f);
        }
        return new Pose(bite, q, scale);
    }

    /**
     * Starts from the body pose frozen at TEAR for this leg. It is pulled to front over 6 ticks,
     * turned and aligned so its contact point meets the mouth over the 8 ticks before EAT, and
     * returned to front over 5 ticks after EAT. pt clamps time at THROW so the motion freezes
     * there, and the drop below takes over.
     */
    private static Pose leg(ItemStack stack, float t, int index, boolean left) {
        float scale = PoultryMotion.scale(stack);
        float tear = PoultryTimeline.TEAR[index], hold = PoultryTimeline.EAT[index], gone = PoultryTimeline.THROW[index];
        float pt = Math.min(t, gone);
        // A side of +1 for leg 0 and -1 for leg 1 mirrors the x offsets and the Z twist.
        float side = index == 0 ? 1f : -1f;
        Pose base = body(stack, tear, left); Vector3f front = new Vector3f(side * 0.28f, -0.35f, -0.68f);
        float pullAmt = ease(pt, tear, tear + 6f), biteAmt = ease(pt, hold - 8f, hold);
        Quaternionf q = new Quaternionf(base.q).rotateZ(-side * 0.35f * pullAmt)
                .slerp(new Quaternionf().rotationY((float) Math.PI / 2f), biteAmt);
        Vector3f at = new Vector3f(base.at).lerp(front, pullAmt);
        at = at.lerp(mouth().sub(PoultryMotion.contact(stack, index).mul(scale).rotate(q)), biteAmt);
        at = at.lerp(front, ease(pt, hold, hold + 5f));
        if (t >= gone) { float drop = t - gone; at.add(side * 0.012f * drop, -0.025f * drop - 0.005f * drop * drop, -0.010f * drop); q.rotateX(drop * 0.15f); }
        return new Pose(at, q, scale);
    }

    /**
     * Driven by the real urgent clock. halt (0–5) moves the idle pose to a fixed forward spot and
     * tilts it about X, by -0.12 for chicken and 0.16 otherwise. lift is a bump that rises over
     * 5–8 and falls over 8–12. crane lowers it 0.08 over 20–22, and after 22 it falls and tumbles.
     */
    private static Pose urgentBody(ItemStack stack, float real, boolean left) {
        Pose idle = body(stack, 0f, left);
        float halt = ease(real, 0f, 5f), crane = ease(real, 20f, 22f),
                lift = ease(real, 5f, 8f) * (1f - ease(real, 8f, 12f));
        Vector3f at = new Vector3f(idle.at).lerp(new Vector3f(0.12f, -0.32f, -0.82f), halt)
                .add(0.025f * lift, -0.08f * crane, 0.025f * lift);
        Quaternionf q = new Quaternionf(idle.q).slerp(new Quaternionf()
                .rotationX(PoultryMotion.chicken(stack) ? -0.12f : 0.16f), halt)
                .rotateZ(-0.13f * lift);
        if (real > 22f) {
            float drop = real - 22f;
            at.add(0.012f * drop, -0.012f * drop - 0.008f * drop * drop, -0.025f * drop);
            q.rotateX(0.16f * drop);
        }
        return new Pose(at, q, idle.scale);
    }

    /**
     * The piece's center begins where fastCenter sits on the urgent body. fastPull swings it left,
     * up and forward, fastEat draws it to a fixed mouth spot, and it shrinks by up to 30% over
     * 12–17.
     */
    private static Pose urgentPiece(ItemStack stack, float real, boolean left) {
        Pose source = urgentBody(stack, real, left);
        Vector3f local = PoultryMotion.fastCenter(stack);
        float pull = PoultryMotion.fastPull(real), bite = PoultryMotion.fastEat(real);
        float direction = -1f;
        Quaternionf q = new Quaternionf(source.q).rotateZ(direction * 0.28f * pull);
        Vector3f swing = new Vector3f(direction * 0.14f * pull, 0.065f * pull, 0.08f * pull);
        Vector3f mouth = new Vector3f(direction * 0.035f, -0.17f, -0.12f);
        Vector3f at = source.point(local).add(swing).lerp(mouth, bite);
        float gather = ease(real, 12f, 17f), scale = source.scale * (1f - 0.30f * gather);
        // Subtracting the scaled, rotated center makes that center, not the model origin, land on
        // the computed point.
        return new Pose(at.sub(new Vector3f(local).mul(scale).rotate(q)), q, scale);
    }

    /**
     * With both cleared, the next frame has no snapshot to blend from.
     */
    static void reset() { last = null; owner = null; }

    /**
     * Each wrist eases from its idle spot onto a grip point over 0–5, then returns to rest over
     * 22–28 (right) or 21–28 (left). The right grip follows the pose clamped at 22 so it does not
     * ride the falling body. The left grip follows the moving piece.
     */
    private static Scene urgentScene(ItemStack stack, float real, boolean left) {
        Pose first = urgentBody(stack, real, left), second = urgentPiece(stack, real, left);
        Pose clear = urgentBody(stack, Math.min(real, 22f), left);
        Vector3f legHold = left ? rest(false) : body(stack, 0f, false).point(PoultryMotion.legGrip(0));
        legHold = legHold.lerp(clear.point(PoultryMotion.fastLegGrip()), ease(real, 0f, 5f))
                .lerp(rest(false), ease(real, 22f, 28f));
        Vector3f headHold = second.point(PoultryMotion.fastHeadGrip());
        headHold = (left ? body(stack, 0f, true).point(PoultryMotion.legGrip(1)) : rest(true))
                .lerp(headHold, ease(real, 0f, 5f)).lerp(rest(true), ease(real, 21f, 28f));
        return new Scene(first, legHold, headHold);
    }

    /**
     * Wrist targets fall into three phases: leg 0 before tick 50, leg 1 over 50–102, and both
     * hands on the body from 102 on.
     */
    private static Scene scene(ItemStack stack, float t, boolean left) {
        Pose first = body(stack, t, left);
        Vector3f legHold = rest(false), headHold = rest(true);
        Vector3f front = first.point(PoultryMotion.legGrip(0)), back = first.point(PoultryMotion.legGrip(1));
        // In off-hand use the left wrist sits on the back grip at once; otherwise it eases there
        // over 0–12. The right wrist reaches the front grip over 16–22, follows torn leg 0 over
        // 24–44, and returns to rest over 44–50.
        if (t < 50f) {
            headHold.lerp(back, left ? 1f : ease(t, 0f, 12f));
            legHold = left ? legHold : new Vector3f(front).lerp(legHold, ease(t, 0f, 12f));
            if (t < 24f) legHold.lerp(front, ease(t, 16f, 22f));
            else if (t < 44f) legHold = leg(stack, t, 0, left).point(PoultryMotion.legGrip(0));
            else legHold = leg(stack, 44f, 0, left).point(PoultryMotion.legGrip(0)).lerp(rest(false), ease(t, 44f, 50f));
        } else if (t < 102f) {
            legHold.lerp(first.point(new Vector3f(0f, 0.5f, 0f)), ease(t, 50f, 62f));
            // set(back) overwrites the rest value, so the left wrist starts on the back grip,
            // releases to rest over 58–64, regrips over 66–72, then follows leg 1.
            headHold.set(back).lerp(rest(true), ease(t, 58f, 64f));
            if (t < 74f) headHold.lerp(back, ease(t, 66f, 72f));
            else if (t < 94f) headHold = leg(stack, t, 1, left).point(PoultryMotion.legGrip(1));
            else headHold = leg(stack, 94f, 1, left).point(PoultryMotion.legGrip(1)).lerp(rest(true), ease(t, 94f, 102f));
        } else {
            // The pose is clamped at 166 so the hands stay where the body was before it fell, then
            // release to rest over 166–174.
            Pose mark = body(stack, Math.min(t, 166f), left);
            Vector3f rightMark = mark.point(new Vector3f(0f, 0.5f, 0f)),
                    leftMark = mark.point(new Vector3f(-5.5f, 0.5f, 0f));
            legHold = rightMark.lerp(mark.point(new Vector3f(3.5f, 0.5f, 0f)), ease(t, 102f, 112f));
            headHold.lerp(leftMark, ease(t, 102f, 112f));
            if (t >= 166f) { legHold.lerp(rest(false), ease(t, 166f, 174f)); headHold.lerp(rest(true), ease(t, 166f, 174f)); }
        }
        return new Scene(first, legHold, headHold);
    }

    /**
     * Draws the part named key plus "_" plus part, such as "cooked_chicken_2", inside its own
     * push/pop.
     */
    private static void draw(ItemStack stack, String part, Pose pose, PoseStack out, PantryBuffers buffers, int light) {
        out.pushPose();
        out.translate(pose.at.x, pose.at.y, pose.at.z);
        out.mulPose(pose.q);
        out.scale(pose.scale, pose.scale, pose.scale);
        PantryClient.rawMeatRenderer().draw(PoultryMotion.key(stack) + "_" + part, out, buffers, light);
        out.popPose();
    }

    @SubscribeEvent
    public static void render(RenderHandEvent ev) {
        // Runs on every hand render, before any early return.
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) return;
        LocalPlayer p = Minecraft.getInstance().player; if (p == null) return;
        // A new player instance drops any snapshot left from the previous one.
        if (owner != p) { owner = p; last = null; }
        float t = p.tickCount + ev.getPartialTick();
        boolean eat = p.isUsingItem() && PoultryUse.isPoultry(p.getUseItem());
        if (!eat && PunchyCompat.usesPunchyHold()) return;
        // Recovery lasts six ticks after the last eaten frame, and only while nothing is in use.
        boolean recover = !p.isUsingItem() && last != null && t - last.stamp < 6f;
        if (!eat && !recover && !PoultryUse.isPoultry(ev.getItemStack())) return;
        if (p.isUsingItem() && !eat) return;
        // The vanilla render is cancelled for both hands. The event for the other hand returns
        // below without drawing, and both arms are drawn from the eating hand's event.
        ev.setCanceled(true);
        InteractionHand hand = eat ? p.getUsedItemHand() : recover ? last.hand : ev.getHand();
        if ((eat || recover) && ev.getHand() != hand) return;
        ItemStack stack = eat ? p.getUseItem() : recover ? last.stack : ev.getItemStack();
        boolean left = hand == InteractionHand.OFF_HAND;
        // Remaining use is turned into elapsed time (190 minus remaining), which
        // PoultryTimeline.authoredTime then maps onto the authored timeline.
        float age = eat ? PoultryTimeline.authoredTime(PoultryUse.DURATION - UrgentUse.remaining(p, ev.getPartialTick()))
                        : recover ? last.t : 0f;
        boolean urgent = eat ? UrgentUse.active(p) : recover && last.urgent;
        float real = eat && urgent ? UrgentUse.real(p, ev.getPartialTick())
                : recover && urgent ? last.real + t - last.stamp : 0f;
        Scene poses = urgent ? urgentScene(stack, real, left) : scene(stack, age, left);
        // If the hand still holds an equivalent stack, the body blends back to idle. Otherwise it
        // keeps playing its timeline, so a finished piece falls away. The wrists always blend from
        // the snapshot to idle as m goes from 0 to 1 over six ticks.
        boolean restoring = recover && ItemStack.isSameItemSameComponents(p.getItemInHand(hand), stack);
        if (recover) { float m = ease(t - last.stamp, 0f, 6f);
            Scene base = scene(stack, 0f, left);
            Pose body = restoring ? new Pose(new Vector3f(last.scene.body.at).lerp(base.body.at, m),
                    new Quaternionf(last.scene.body.q).slerp(base.body.q, m), base.body.scale)
                    : urgent ? urgentScene(stack, real, left).body
                    : body(stack, age + t - last.stamp, left);
            poses = new Scene(body, new Vector3f(last.scene.right).lerp(base.right, m),
                    new Vector3f(last.scene.left).lerp(base.left, m)); }
        // The stack is copied so that later changes to the held stack cannot alter the snapshot.
        if (eat) last = new Recovery(stack.copy(), hand, age, t, poses, urgent, real);
        PoseStack out = ev.getPoseStack(); out.pushPose(); CanHands.equip(ev, out);
        if (!eat && !recover) CanHands.attackSwing(p, ev, out);
        // A left main arm mirrors x, and CanHands.arm also receives mirror.
        boolean mirror = p.getMainArm() == HumanoidArm.LEFT; if (mirror) out.scale(-1f, 1f, 1f);
        // A small jitter, scaled by strain, applies only to non-urgent eating.
        if (eat && !urgent) out.translate(0.003f * (float) Math.sin(t * 2.4f) * PoultryTimeline.strain(age),
                0.002f * (float) Math.cos(t * 2.8f) * PoultryTimeline.strain(age), 0f);
        PantryBuffers buffers = new PantryBuffers(ev.getMultiBufferSource(), true);
        int light = CanHands.firstPersonLight(ev);
        // Restoring always draws the whole model (stage 0). Urgent eating uses fastStage and the
        // "fast_rest_" part. Otherwise PoultryUse.stage picks the part.
        int stage = restoring ? 0 : urgent ? PoultryMotion.fastStage(real) : PoultryUse.stage(age);
        draw(stack, urgent && !restoring && stage > 0 ? "fast_rest_" + stage : stage + "", poses.body, out, buffers, light);
        // The separate urgent piece is drawn only until real reaches 20.
        if (eat && urgent && stage > 0 && real < 20f) {
            draw(stack, "fast_piece_" + stage, urgentPiece(stack, real, left), out, buffers, light);
        }
        if (eat && !urgent) for (int i = 0; i < 2; i++) {
            float start = PoultryTimeline.TEAR[i];
            // Each leg is drawn from its TEAR until 14 ticks after its THROW, as "leg_i" before
            // EAT and "bone_i" after. It drips at its contact point until eaten.
            if (age < start || age >= PoultryTimeline.THROW[i] + 14) continue;
            Pose piece = leg(stack, age, i, left);
            draw(stack, (age < PoultryTimeline.EAT[i] ? "leg_" : "bone_") + i, piece, out, buffers, light);
            if (age < PoultryTimeline.EAT[i])
                PantryClient.rawMeatRenderer().drips(out, buffers, light, piece.point(PoultryMotion.contact(stack, i)),
                        age - start + 32f, false, PoultryUse.isCooked(stack));
        }
        // Steam appears only for cooked stacks before stage 4, and in urgent mode only before real
        // 10.
        if ((eat || recover) && stage < 4 && (!urgent || real < 10f) && PoultryUse.isCooked(stack))
            PantryClient.rawMeatRenderer().steam(out, buffers, light, new Vector3f(poses.body.at).add(0f, 0.06f, 0f), t, false);
        if (eat || recover) {
            CanHands.arm(p, false, out, buffers, light, poses.right.x, poses.right.y, poses.right.z, mirror);
            CanHands.arm(p, true, out, buffers, light, poses.left.x, poses.left.y, poses.left.z, mirror);
            // An item in the other hand is drawn at that wrist at 0.7 scale, with its -Y axis
            // turned toward a hidden point below and beside the view.
            ItemStack other = p.getItemInHand(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND
                    : InteractionHand.MAIN_HAND);
            if (!other.isEmpty()) { boolean otherLeft = !left; Vector3f wrist = otherLeft ? poses.left : poses.right;
                Vector3f hidden = new Vector3f(otherLeft ? -0.58f : 0.58f, -0.82f, -0.40f);
                Vector3f axis = new Vector3f(hidden).sub(wrist).normalize();
                out.pushPose(); out.translate(wrist.x, wrist.y, wrist.z);
                out.mulPose(new Quaternionf().rotationTo(new Vector3f(0f, -1f, 0f), axis));
                out.scale(0.7f, 0.7f, 0.7f);
                buffers.submitItem(out, other, otherLeft ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                        : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, p, light, 0); out.popPose(); }
        } else { Vector3f wrist = left ? poses.left : poses.right;
            CanHands.arm(p, left, out, buffers, light, wrist.x, wrist.y, wrist.z, mirror);
            if (PoultryUse.isCooked(stack)) PantryClient.rawMeatRenderer().warm(out, buffers, light,
                    new Vector3f(poses.body.at).add(0f, 0.06f, 0f), poses.body.point(new Vector3f(0f, 2f, 3f)), t, false); }
        out.popPose();
    }
}
