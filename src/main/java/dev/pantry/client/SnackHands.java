/*
 * Replaces first-person hand rendering for cookie and pumpkin pie when the custom eating mode is
 * on, drawing palette meshes and arms itself and cancelling the vanilla pass. render sends each
 * frame to idle (snack held, nothing in use), to cookie or pie (snack being eaten), or on to fast
 * when UrgentUse is active. All timing is in use ticks derived from the remaining use time.
 * Per-eat variants such as bite direction, retries, throws and arc height live in static fields
 * set by choose and read by the drawing methods. A left main arm is handled by mirroring the whole
 * pose on X before drawing.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.pantry.EatingModes;
import dev.pantry.SnackUse;
import dev.pantry.UrgentUse;

import java.util.Arrays;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class SnackHands {
    /**
     * Source for the per-eat variant rolls in choose.
     */
    private static final Random RANDOM = new Random();
    private static LocalPlayer owner;
    private static Item item;
    private static InteractionHand hand;
    /**
     * Use time seen on the last frame, or -1 while no snack is being eaten; choose compares the
     * new time against it to detect a restarted use.
     */
    private static float previous = -1f;
    private static boolean clockwise;
    private static boolean pieThrow;
    private static boolean pieLick;
    private static boolean cookieHigh;
    private static int pieThrowIndex;
    /**
     * One flag for each of the first two COOKIE_BITES entries, turning on a false start toward the
     * mouth before that real bite.
     */
    private static final boolean[] retry = new boolean[2];
    private static float cookieSpin;

    /**
     * Clears all per-eat state, so the next choose call always rerolls because owner, item and
     * hand no longer match.
     */
    static void reset() {
        owner = null;
        item = null;
        hand = null;
        previous = -1f;
        cookieHigh = false;
        pieLick = false;
        pieThrow = false;
        clockwise = false;
        pieThrowIndex = 0;
        cookieSpin = 0f;
        Arrays.fill(retry, false);
    }

    /**
     * Maps time to progress across the window from start to end and passes it through
     * CanRenderer.smooth; for a window of 0 to 8, time 4 gives smooth(0.5).
     */
    private static float ease(float time, float start, float end) {
        return CanRenderer.smooth((time - start) / (end - start));
    }

    /**
     * lerp and add work on a copy, so shared anchor vectors are never changed in place.
     */
    private static Vector3f lerp(Vector3f from, Vector3f to, float amount) {
        return new Vector3f(from).lerp(to, amount);
    }

    private static Vector3f add(Vector3f value, float x, float y, float z) {
        return new Vector3f(value).add(x, y, z);
    }

    /**
     * Keeps the current variants while the same player, item and hand are in use and time has not
     * dropped more than 3 ticks below the last frame; with previous 40, time 36 rerolls while time
     * 38 keeps them.
     */
    private static void choose(LocalPlayer player, ItemStack stack, float time) {
        if (owner == player && item == stack.getItem() && hand == player.getUsedItemHand()
                && time >= previous - 3f) {
            return;
        }
        owner = player;
        item = stack.getItem();
        hand = player.getUsedItemHand();
        // With the pantry.snackTest system property set, variants are fixed from handedness so
        // runs repeat: right-side use turns every optional motion on, left-side turns them off
        // except the second cookie retry.
        if (Boolean.getBoolean("pantry.snackTest")) {
            boolean right = player.getMainArm() != HumanoidArm.LEFT && hand != InteractionHand.OFF_HAND;
            clockwise = right;
            pieThrow = right;
            pieThrowIndex = 1;
            pieLick = right;
            retry[0] = right;
            retry[1] = !right;
            cookieHigh = right;
            cookieSpin = right ? 15f : -12f;
        } else {
            // Odds are 25% for a pie throw, 15% for a pie lick, 20% for each cookie retry and 30%
            // for a high cookie arc; spin is 10 to 15 degrees either way, and the thrown slice
            // index is 0 to 3.
            clockwise = RANDOM.nextBoolean();
            pieThrow = RANDOM.nextDouble() < 0.25;
            pieThrowIndex = RANDOM.nextInt(4);
            pieLick = RANDOM.nextDouble() < 0.15;
            retry[0] = RANDOM.nextDouble() < 0.20;
            retry[1] = RANDOM.nextDouble() < 0.20;
            cookieHigh = RANDOM.nextDouble() < 0.30;
            cookieSpin = (RANDOM.nextBoolean() ? 1 : -1) * (10f + RANDOM.nextFloat() * 5f);
        }
        if (Boolean.getBoolean("pantry.snackTest")) {
            System.out.println("SNACK_VARIANTS item=" + item + " clockwise=" + clockwise
                    + " pieThrow=" + pieThrow + " throwIndex=" + pieThrowIndex
                    + " lick=" + pieLick + " retry=" + Arrays.toString(retry)
                    + " highArc=" + cookieHigh + " spin=" + cookieSpin);
        }
    }

    /**
     * Applies translation first, then rotations about X, Y and Z in degrees, then uniform scale;
     * the push/pop pair keeps these transforms out of the caller's pose.
     */
    private static void mesh(String key, Vector3f translation, float pitch, float yaw, float roll,
            float scale, RenderHandEvent event) {
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(translation.x, translation.y, translation.z);
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.ZP.rotationDegrees(roll));
        pose.scale(scale, scale, scale);
        PantryClient.snackRenderer().draw(key, pose, event.getMultiBufferSource(),
                event.getPackedLight());
        pose.popPose();
    }

    /**
     * Draws a held but unused snack in place of the vanilla item: the mesh at the bottom corner on
     * its hand's side, plus that hand's arm reaching a grip point offset from the mesh. Non-snacks
     * and the Punchy hold mode are left to normal rendering.
     */
    private static void idle(RenderHandEvent event, LocalPlayer player) {
        if (PunchyCompat.usesPunchyHold()) {
            return;
        }
        ItemStack stack = event.getItemStack();
        if (!SnackUse.isSnack(stack)) {
            return;
        }
        event.setCanceled(true);
        boolean left = event.getHand() == InteractionHand.OFF_HAND;
        boolean modelMirror = player.getMainArm() == HumanoidArm.LEFT;
        // side is +1 for the main-hand slot and -1 for the off-hand slot and flips every X offset;
        // a cookie in the off hand is also turned 180 degrees.
        float side = left ? -1f : 1f;
        boolean cookie = stack.is(Items.COOKIE);
        float scale = cookie ? 0.034f : 0.032f;
        Vector3f offset = new Vector3f(0.34f * side, -0.34f, -0.72f);

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        CanHands.attackSwing(player, event, pose);
        if (modelMirror) {
            pose.scale(-1f, 1f, 1f);
        }
        mesh(cookie ? "cookie_0" : "pumpkin_pie_cw_0", offset, 8f, cookie && left ? 180f : 0f,
                cookie ? side * 3f : 0f, scale, event);
        Vector3f handle = add(offset, side * 0.075f, -0.095f, 0.045f);
        CanHands.arm(player, left, pose, event.getMultiBufferSource(), event.getPackedLight(),
                handle.x, handle.y, handle.z, modelMirror);
        pose.popPose();
    }

    @SubscribeEvent
    public static void render(RenderHandEvent event) {
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // With no snack being eaten, previous is cleared, and idle drawing happens only when no
        // item at all is in use, so other items' use animations stay vanilla.
        boolean eating = player.isUsingItem() && SnackUse.isSnack(player.getUseItem());
        if (!eating) {
            previous = -1f;
            if (!player.isUsingItem()) {
                idle(event, player);
            }
            return;
        }
        // During urgent cookie eating the other hand's event is left uncancelled so that hand
        // renders normally; in every other eating case both events are cancelled and only the used
        // hand's event draws.
        if (UrgentUse.active(player) && player.getUseItem().is(Items.COOKIE)
                && event.getHand() != player.getUsedItemHand()) {
            return;
        }
        event.setCanceled(true);
        if (event.getHand() != player.getUsedItemHand()) {
            return;
        }
        ItemStack stack = player.getUseItem();
        float duration = SnackUse.duration(stack);
        // time counts up from 0 at the start of use; with a duration of 32 and 20 ticks remaining,
        // time is 12.
        float time = duration - UrgentUse.remaining(player, event.getPartialTick());
        choose(player, stack, time);
        // Stored only after choose, since choose compares the new time with the last frame's
        // value.
        previous = time;
        PoseStack pose = event.getPoseStack();
        boolean model = player.getMainArm() == HumanoidArm.LEFT;
        pose.pushPose();
        if (model) {
            pose.scale(-1f, 1f, 1f);
        }
        if (stack.is(Items.COOKIE)) {
            cookie(player, event, pose, time, model);
        } else {
            pie(player, event, pose, time, model);
        }
        pose.popPose();
    }

    /**
     * Animates two cookie bites plus a thrown last piece. Each of the first two bites blends the
     * cookie toward the mouth and back; from tick 52 until COOKIE_BITES[2] the last piece flies
     * into the mouth along an arc, after which the cookie is no longer drawn and the arm drops
     * away.
     */
    private static void cookie(LocalPlayer player, RenderHandEvent event, PoseStack pose,
            float time, boolean model) {
        if (UrgentUse.active(player)) {
            fast(player, event, pose, model, true);
            return;
        }
        boolean left = player.getUsedItemHand() == InteractionHand.OFF_HAND;
        float side = left ? -1f : 1f;
        float approach = ease(time, 0f, 8f);
        float scale = Mth.lerp(approach, 0.034f, 0.030f);
        Vector3f bottomRight = new Vector3f(0.34f * side, -0.34f, -0.72f);
        Vector3f translation = new Vector3f(bottomRight);
        float pitch = Mth.lerp(approach, 8f, 11f);
        float yaw = left ? 180f : 0f;
        float roll = side * Mth.lerp(approach, 3f, 5f);
        final float hand = 0.07f;
        final float forward = -0.27f;
        final float depth = 0.075f;
        // For each bite, reach moves in from bite-11 to bite-5, bend pushes deeper from bite-5 to
        // the bite, and back returns from bite+1 to bite+8. Each pass lerps from the translation
        // the previous pass left, so the second bite starts wherever the first left the cookie.
        for (int index = 0; index < 2; index++) {
            float bite = SnackUse.COOKIE_BITES[index];
            float reach = ease(time, bite - 11f, bite - 5f);
            float bend = ease(time, bite - 5f, bite);
            float back = ease(time, bite + 1f, bite + 8f);
            float motion = bend;
            // A retry rises to 24% of the bend depth between bite-9 and bite-7 and falls away by
            // bite-5, a false start before the real bite.
            if (retry[index] && !UrgentUse.active(player)) {
                float pull = ease(time, bite - 9f, bite - 7f);
                float hold = ease(time, bite - 7f, bite - 5f);
                float miss = pull * (1f - hold);
                motion = Math.max(miss * 0.24f, bend);
            }
            float amount = Math.max(reach, motion) * (1f - back);
            if (UrgentUse.active(player) && time >= bite - 11f && time < bite + 12f) {
                amount = Math.max(amount, 0.60f * approach);
            }
            Vector3f target = new Vector3f(side * hand, forward + motion * depth, -0.29f);
            translation.lerp(target, amount);
            roll = Mth.lerp(amount, roll, side * 2f);
        }
        // Mesh suffix equal to the bites taken so far, capped at 2; a fresh cookie stack is passed
        // so only time decides it.
        int stage = Math.min(2, SnackUse.bites(new ItemStack(Items.COOKIE), time));
        float baseYaw = left ? 180f : 0f;
        // Each finished bite turns the cookie a further 20, then 25, degrees over the 8 ticks
        // after it.
        float bend1 = ease(time, SnackUse.COOKIE_BITES[0], SnackUse.COOKIE_BITES[0] + 8f);
        float bend2 = ease(time, SnackUse.COOKIE_BITES[1], SnackUse.COOKIE_BITES[1] + 8f);
        yaw = baseYaw + side * (bend1 * 20f + bend2 * 25f);
        float throwStart = 52f;
        // The throw spends its first 2 ticks moving the last piece from where the bites left it to
        // a low dropped point, then flies it to the mouth; start is that piece's centre in the
        // post-bite pose.
        if (time >= throwStart && time < SnackUse.COOKIE_BITES[2]) {
            float aim = ease(time, throwStart, throwStart + 2f);
            float throwTime = ease(time, throwStart + 2f, SnackUse.COOKIE_BITES[2]);
            Vector3f dropped = new Vector3f(side * 0.27f, -0.29f, -0.55f);
            Vector3f mouth = new Vector3f(side * 0.04f, -0.25f, -0.24f);
            Vector3f start = cookieLastCenter(11f, baseYaw + side * 45f, side * 2f, scale)
                    .add(bottomRight);
            Vector3f target = time < throwStart + 2f ? lerp(start, dropped, aim)
                    : lerp(dropped, mouth, throwTime);
            float arc = cookieHigh ? 0.25f : 0.13f;
            // Parabolic lift peaking mid-flight: at throwTime 0.5, 4*0.5*0.5 is 1, so a high arc
            // rises 0.25 and a low one 0.13.
            target.y += UrgentUse.active(player) ? 0f : arc * 4f * throwTime * (1f - throwTime);
            float aimTurn = ease(time, throwStart, throwStart + 6f);
            pitch = Mth.lerp(throwTime, 11f, 16f);
            yaw = baseYaw + side * Mth.lerp(aimTurn, 45f, 85f);
            roll = side * 2f + (UrgentUse.active(player) ? 0f : cookieSpin * throwTime);
            Vector3f center = cookieLastCenter(pitch, yaw, roll, scale);
            // Subtracting the rotated piece centre puts the centre of the last piece, not the mesh
            // origin, on the flight path.
            translation = new Vector3f(target).sub(center);
        }
        if (time < SnackUse.COOKIE_BITES[2]) {
            mesh("cookie_" + stage, translation, pitch, yaw, roll, scale, event);
        }
        // Once the throw leaves the hand, the wrist drops to a low point and relaxes over 8 ticks;
        // before that it follows a grip near the cookie, using the last piece's centre once only
        // that piece remains.
        Vector3f wrist;
        if (time >= throwStart + 2f && !UrgentUse.active(player)) {
            Vector3f low = new Vector3f(side * 0.35f, -0.42f, -0.52f);
            Vector3f relaxed = new Vector3f(side * 0.48f, -0.70f, -0.48f);
            wrist = lerp(low, relaxed, ease(time, throwStart + 2f, throwStart + 10f));
        } else {
            Vector3f center = stage == 2 ? cookieLastCenter(pitch, yaw, roll, scale).add(translation)
                    : new Vector3f(translation);
            wrist = add(center, side * 0.085f, -0.09f, 0.055f);
        }
        CanHands.arm(player, left, pose, event.getMultiBufferSource(), event.getPackedLight(),
                wrist.x, wrist.y, wrist.z, model);
    }

    /**
     * Urgent eating animation shared by cookie and pie, timed from UrgentUse.real instead of the
     * normal use time. FastFoodMotion supplies reach progress, the current bite edge along local
     * X, the stage and the mesh key; the mesh turns to 90 degrees yaw during the first 6 ticks.
     */
    private static void fast(LocalPlayer player, RenderHandEvent event, PoseStack pose,
            boolean model, boolean cookie) {
        float time = UrgentUse.real(player, event.getPartialTick());
        float side = player.getUsedItemHand() == InteractionHand.OFF_HAND ? -1f : 1f;
        float scale = cookie ? 0.034f : 0.032f;
        float reach = FastFoodMotion.reach(cookie, time);
        float down = ease(time, cookie ? 22f : 29f, cookie ? 25f : 32f);
        float end = FastFoodMotion.edge(cookie, time);
        float facing = ease(time, 0f, 6f);
        float yaw = Mth.lerp(facing, cookie && side < 0f ? 180f : 0f, 90f);
        // 0.017453292 is pi/180, converting degrees to radians for the same X then Y rotation the
        // mesh gets.
        Quaternionf local = new Quaternionf().rotationX(8f * 0.017453292f)
                .rotateY(yaw * 0.017453292f);
        Vector3f grip = new Vector3f(end, 0f, 0f).mul(scale).rotate(local);
        Vector3f bottom = new Vector3f(side * 0.34f, -0.34f, -0.72f);
        // The grip is subtracted so the current bite edge, not the mesh origin, reaches the mouth
        // point when reach is 1; the mesh also drops 0.48 over ticks 22 to 25 for a cookie or 29
        // to 32 for a pie.
        Vector3f forward = new Vector3f(0f, -0.075f, -0.16f).sub(grip);
        Vector3f translation = bottom.lerp(forward, reach).add(0f, -0.48f * down, 0f);
        int stage = FastFoodMotion.snackStage(cookie, time);
        // The mesh disappears once the stage reaches 2 for a cookie or 3 for a pie.
        if (stage < (cookie ? 2 : 3)) {
            mesh(FastFoodMotion.snackKey(cookie, time), translation, 8f, yaw, 0f, scale, event);
        }
        // A cookie draws only the using hand's arm; a pie draws both, the using hand blending from
        // its held grip over 6 ticks and the other hand from a resting spot over 5 ticks, and
        // FastFoodMotion.other draws for that other hand.
        for (boolean left : new boolean[]{false, true}) {
            if (cookie && left != side < 0f) {
                continue;
            }
            float leftEdge = FastFoodMotion.edge(false, time);
            Vector3f wrist = new Vector3f(cookie ? 3f : Math.max(3f, leftEdge + 1f),
                    cookie ? -1.5f : -2.7f, (left ? -1 : 1) * (cookie ? 4f : 6f))
                    .mul(scale).rotate(local).add(translation);
            if (left == side < 0f) {
                Vector3f held = new Vector3f(translation).add(side * 0.075f, -0.095f, 0.045f);
                wrist = held.lerp(wrist, ease(time, 0f, 6f));
            }
            if (!cookie && left != side < 0f) {
                Vector3f resting = new Vector3f(left ? -0.48f : 0.48f, -0.55f, -0.60f);
                wrist = resting.lerp(wrist, ease(time, 0f, 5f));
            }
            CanHands.arm(player, left, pose, event.getMultiBufferSource(), event.getPackedLight(),
                    wrist.x, wrist.y, wrist.z, model);
            if (!cookie && left != side < 0f) {
                FastFoodMotion.other(player, event, pose, wrist, left);
            }
        }
    }

    /**
     * Scales the local point (3.5, 0, 0.75) by the mesh scale and rotates it as mesh's pose does
     * (about Z, then Y, then X), giving the offset from the mesh origin that the throw and the
     * wrist grip use.
     */
    private static Vector3f cookieLastCenter(float pitch, float yaw, float roll, float scale) {
        return new Vector3f(3.5f, 0f, 0.75f)
                .mul(scale)
                .rotateZ((float) Math.toRadians(roll))
                .rotateY((float) Math.toRadians(yaw))
                .rotateX((float) Math.toRadians(pitch));
    }

    /**
     * Local centre of one pie quarter: quadrant 0 is (+3, +3), 1 is (-3, +3), 2 is (-3, -3) and 3
     * is (+3, -3) on X and Z, then scaled and pitched about X.
     */
    private static Vector3f pieLocalCenter(int quadrant, float pitch, float scale) {
        float x = quadrant == 0 || quadrant == 3 ? 3f : -3f;
        float z = quadrant < 2 ? 3f : -3f;
        return new Vector3f(x, 0f, z).mul(scale).rotateX((float) Math.toRadians(pitch));
    }

    private static Vector3f pieCenter(int quadrant, Vector3f parent, float pitch, float scale) {
        return pieLocalCenter(quadrant, pitch, scale).add(parent);
    }

    /**
     * Inverse of pieCenter: the mesh origin that puts the given quadrant's centre at center.
     */
    private static Vector3f pieceOrigin(int quadrant, Vector3f center, float pitch, float scale) {
        return new Vector3f(center).sub(pieLocalCenter(quadrant, pitch, scale));
    }


    /**
     * Averages the local centres of order[detached..], the quarters still in the pie, and adds the
     * pie origin; with none left it returns the pie origin itself.
     */
    private static Vector3f remainingPieCenter(int[] order, int detached, Vector3f pie, float pitch, float scale) {
        Vector3f center = new Vector3f();
        int count = 0;
        for (int index = detached; index < order.length; index++) {
            center.add(pieLocalCenter(order[index], pitch, scale));
            count++;
        }
        if (count > 0) {
            center.div(count);
        }
        return center.add(pie);
    }

    /**
     * Animates a four-quarter pie: it slides from its hand's side toward the centre over ticks 0
     * to 10, held by the left-side arm, while the right-side arm carries one quarter per PIE_BITES
     * entry to the mouth in clockwise or counter-clockwise order.
     */
    private static void pie(LocalPlayer player, RenderHandEvent event, PoseStack pose,
            float time, boolean model) {
        if (UrgentUse.active(player)) {
            fast(player, event, pose, model, false);
            return;
        }
        boolean right = player.getUsedItemHand() == InteractionHand.MAIN_HAND;
        float enter = ease(time, 0f, 10f);
        float scale = 0.032f;
        float sideStart = right ? 0.34f : -0.34f;
        Vector3f pie = new Vector3f(Mth.lerp(enter, sideStart, -0.11f),
                Mth.lerp(enter, -0.34f, -0.30f), Mth.lerp(enter, -0.72f, -0.73f));
        int[] order = clockwise ? new int[]{0, 1, 2, 3} : new int[]{0, 3, 2, 1};
        // A quarter counts as detached from 4 ticks before its bite, when its lift begins; the
        // whole-pie suffix 0 to 3 shows how many are gone, and at 4 only pieces are drawn.
        int detached = 0;
        for (int bite : SnackUse.PIE_BITES) {
            if (time >= bite - 4) {
                detached++;
            }
        }
        if (detached < 4) {
            float pitch = 8f;
            mesh("pumpkin_pie_" + (clockwise ? "cw_" : "ccw_") + detached, pie, pitch, 0f, 0f,
                    scale, event);
        }
        Vector3f restingHolder = add(remainingPieCenter(order, detached, pie, 8f, scale),
                0f, -0.105f, 0.045f);
        // The holding arm grips under the middle of the remaining quarters; for main-hand use it
        // starts from a rest point and moves in over ticks 2 to 10, and from 85 to 97 it lowers
        // toward rest.
        Vector3f holder = right ? lerp(new Vector3f(-0.48f, -0.68f, -0.54f), restingHolder,
                ease(time, 2f, 10f)) : restingHolder;
        holder.lerp(new Vector3f(-0.48f, -0.74f, -0.50f), ease(time, 85f, 97f));
        CanHands.arm(player, true, pose, event.getMultiBufferSource(), event.getPackedLight(),
                holder.x, holder.y, holder.z, model);
        Vector3f reset = new Vector3f(0.42f, -0.53f, -0.57f);
        // For main-hand use the eating wrist starts at the pie's grip and moves to reset over
        // ticks 7 to 11; off-hand use starts at reset.
        Vector3f wrist = right ? lerp(add(pie, 0.075f, -0.095f, 0.045f), reset,
                ease(time, 7f, 11f)) : reset;
        // Each quarter's windows overwrite wrist in turn: reach to the slice from bite-12 to
        // bite-4, carry it from bite-4 to the bite while the piece mesh is drawn, and return from
        // the mouth over bite to bite+7.
        for (int index = 0; index < 4; index++) {
            float bite = SnackUse.PIE_BITES[index];
            float turn = ease(time, bite - 12f, bite - 6f);
            float lift = ease(time, bite - 4f, bite);
            float back = ease(time, bite, bite + 7f);
            int quadrant = order[index];
            Vector3f slice = pieCenter(quadrant, pie, 8f, scale);
            Vector3f attachedWrist = add(slice, 0.085f, -0.075f, 0.025f);
            if (time >= bite - 12f && time < bite - 4f) {
                wrist = lerp(reset, attachedWrist, turn);
            }
            if (time >= bite - 4f && time < bite) {
                Vector3f mouth = new Vector3f(0.055f, -0.24f, -0.21f);
                Vector3f target = lerp(slice, mouth, lift);
                boolean throwing = pieThrow && pieThrowIndex == index && !UrgentUse.active(player);
                if (throwing) {
                    // A thrown piece rises by 0.64*lift*(1-lift), at most 0.16 at lift 0.5, while
                    // the wrist lets go and falls back toward reset.
                    target.y += 0.64f * lift * (1f - lift);
                    wrist = lerp(attachedWrist, reset, ease(time, bite - 4f, bite + 1f));
                } else {
                    wrist = add(target, 0.085f, -0.075f, 0.025f);
                }
                // The piece tips from 8 to 48 degrees as it rises, and pieceOrigin keeps its own
                // centre on the target path.
                float pitch = Mth.lerp(lift, 8f, 48f);
                mesh("pumpkin_pie_piece_" + quadrant, pieceOrigin(quadrant, target, pitch, scale),
                        pitch, 0f, 0f, scale, event);
            } else if (time >= bite && time < bite + 7f) {
                Vector3f mouth = new Vector3f(0.055f, -0.24f, -0.21f);
                wrist = lerp(add(mouth, 0.085f, -0.075f, 0.025f), reset, back);
            }
        }
        // The optional lick brings the wrist to the mouth from 88 to 92, holds, and returns
        // between 94 and 97.
        if (pieLick && !UrgentUse.active(player) && time >= 88f && time < 97f) {
            float lick = ease(time, 88f, 92f) * (1f - ease(time, 94f, 97f));
            wrist = lerp(wrist, new Vector3f(0.11f, -0.29f, -0.28f), lick);
        }
        CanHands.arm(player, false, pose, event.getMultiBufferSource(), event.getPackedLight(),
                wrist.x, wrist.y, wrist.z, model);
    }
}
