/*
 * Replaces first-person hand rendering while the local player holds or eats sweet or glow berries,
 * drawing the berry stem and both arms itself and canceling the vanilla hand pass. Each
 * RenderHandEvent goes through render, which takes one of three paths: idle holding when no item
 * is in use, urgent for a fast eat, or a keyframed timeline in which the right hand plucks each
 * berry and carries or throws it to the mouth before the stem is tossed away. Static fields carry
 * timing across frames, keyed to level game time, so a new use can be told apart from the same one
 * continuing and throws stay fixed for the length of one use.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.pantry.BerryUse;
import dev.pantry.EatingModes;
import dev.pantry.UrgentUse;

import java.util.Arrays;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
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

@EventBusSubscriber(value = Dist.CLIENT, modid = "pantry")
public final class BerryHands {
    /**
     * Level the timing fields belong to; switching to a different level restarts them because game
     * time is counted per level.
     */
    private static ClientLevel trackedLevel;
    /**
     * Game time when the last offhand use ended, which restingY eases the idle offhand back up
     * from; -1000 puts it far in the past.
     */
    private static double offhandFinished = -1000;
    /**
     * Game time of the previous eating frame; a gap of more than two ticks counts as a new use.
     */
    private static double lastRender = -1000;
    /**
     * Elapsed use ticks seen last frame; a drop below this means a new use began.
     */
    private static float previousElapsed = -1;
    /**
     * Height the offhand stem starts from in the eating timeline, taken from restingY at the
     * moment the use began so it continues from a still-rising offhand.
     */
    private static float offhandStartY = -0.48f;
    /**
     * Item and hand of the previous eating frame; a change in either also starts a new use.
     */
    private static Item previousItem;
    private static InteractionHand previousHand;
    private static final Random THROW_RANDOM = new Random();
    /**
     * One throw decision per berry slot, rerolled once per use; three slots cover the largest
     * number of centers in BerryGeometry.
     */
    private static final boolean[] throwBerry = new boolean[3];
    /**
     * Use start time, computed as now minus elapsed, that the current throw rolls were made for.
     */
    private static double chosenUseStart = -1000;

    /**
     * Returns every piece of cross-frame state to its starting value, including the throw picks.
     */
    static void reset() {
        trackedLevel = null;
        chosenUseStart = -1000;
        lastRender = -1000;
        offhandFinished = -1000;
        previousElapsed = -1;
        offhandStartY = -.48f;
        previousItem = null;
        previousHand = null;
        Arrays.fill(throwBerry, false);
    }

    /**
     * Chance that each berry is thrown rather than carried: 0.85 when the pantry.berryTest system
     * property is true, otherwise 0.1.
     */
    private static final double THROW_CHANCE = Boolean.getBoolean("pantry.berryTest") ? .85 : .1;

    /**
     * Offhand idle height at time now: -1.05 at offhandFinished, easing toward -0.48 over the
     * following 10 ticks.
     */
    private static float restingY(double now) {
        return Mth.lerp(ease((float) (now - offhandFinished), 0, 10), -1.05f, -.48f);
    }

    /**
     * Returns the wrist position for holding the stem. The stem foot, at (-1,-3) model units for
     * sweet berries and (0,5) otherwise, is scaled, tilted about X by the stem's own degrees, then
     * moved to the item position with a 0.055 side offset toward the arm's side and a small drop.
     * With scale .053 and sweet berries the foot starts at (-.053,-.159,0) before the tilt.
     */
    private static org.joml.Vector3f grip(ItemStack stack, boolean left, float x, float y, float z, float scale, float tilt) {
        boolean sweet = stack.is(Items.SWEET_BERRIES);
        float footX = (sweet ? -1 : 0) * scale, footY = (sweet ? -3 : 5) * scale;
        return new org.joml.Vector3f(footX, footY, 0)
                .rotateX((float) Math.toRadians(tilt))
                .add(x + (left ? -.055f : .055f), y - .07f, z + .055f);
    }

    /**
     * Draws a held berry item when no use is going on: stage 0 of the stem plus the same-side arm
     * gripping it. Returns without canceling when Punchy hold compatibility is on or the stack is
     * not a berry, leaving the event to other handlers.
     */
    private static void idle(RenderHandEvent event, LocalPlayer player) {
        if (PunchyCompat.usesPunchyHold()) return;
        ItemStack stack = event.getItemStack();
        if (!BerryUse.isBerry(stack)) return;
        event.setCanceled(true);
        boolean left = event.getHand() == InteractionHand.OFF_HAND;
        boolean mirror = player.getMainArm() == HumanoidArm.LEFT;
        float x = left ? -.34f : .34f;
        // The offhand starts low right after finishing and eases back up to its resting height
        float y = left ? restingY(player.level().getGameTime() + event.getPartialTick()) : -.48f;
        float z = -.8f, scale = .053f, tilt = 12;
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // The attack swing goes on the outer pose, before the mirror, so the stem and the arm
        // swing together.
        CanHands.attackSwing(player, event, pose);
        // Left-handed players get the whole scene flipped on X; the coordinates below are written
        // for a right main hand.
        if (mirror) pose.scale(-1, 1, 1);
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.XP.rotationDegrees(tilt));
        pose.scale(scale, scale, scale);
        PantryClient.berryRenderer().draw(stack, 0, pose, event.getMultiBufferSource(), event.getPackedLight());
        // The stem transform is popped before the arm is computed, so the grip point lands in the
        // same space as x, y and z.
        pose.popPose();
        org.joml.Vector3f g = grip(stack, left, x, y, z, scale, tilt);
        CanHands.arm(player, left, pose, event.getMultiBufferSource(), event.getPackedLight(), g.x, g.y, g.z, mirror);
        pose.popPose();
    }

    /**
     * Normalizes t against the window [a, b] and shapes it with CanRenderer.smooth; ease(12, 10,
     * 15) passes 0.4.
     */
    private static float ease(float t, float a, float b) {
        return CanRenderer.smooth((t - a) / (b - a));
    }

    /**
     * Fast-eat animation driven by UrgentUse.real rather than by use duration. The stem moves to
     * the middle over ticks 0 to 5, berry i is picked at tick 6 + 2i, and the stem drops away over
     * ticks 11 to 18. The picked berries gather into the right palm and fly to the mouth, and the
     * right arm lowers from tick 23 until UrgentUse.total.
     */
    private static void urgent(RenderHandEvent event, LocalPlayer player) {
        ItemStack stack = player.getUseItem();
        int count = BerryUse.count(stack);
        float r = UrgentUse.real(player, event.getPartialTick());
        boolean mirror = player.getMainArm() == HumanoidArm.LEFT;
        boolean off = player.getUsedItemHand() == InteractionHand.OFF_HAND;
        float scale = .053f, pass = ease(r, 0, 5), lower = ease(r, 23, UrgentUse.total(player));
        boolean sweet = stack.is(Items.SWEET_BERRIES);
        float x = Mth.lerp(pass, off ? -.34f : .34f, -.25f);
        float y = Mth.lerp(pass, -.48f, -.24f);
        float z = Mth.lerp(pass, -.8f, -.72f);
        // Glow berries turn half a turn about Z as they pass to the middle; sweet berries keep
        // only the X tilt.
        Quaternionf rot = new Quaternionf().rotationX(.20943952f).rotateZ(sweet ? 0 : (float) Math.PI * pass);
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        pose.pushPose();
        if (mirror) pose.scale(-1, 1, 1);
        // The stem is the picking tool. After the final pick it drops away and the empty
        // right hand is what sweeps the raw berries off the plant and into the mouth.
        int picked = 0;
        // With three berries the picks land at r = 6, 8 and 10; the stem is drawn with the picked
        // ones removed.
        for (int i = 0; i < count; i++) if (r >= 6 + i * 2) picked++;
        float stemDrop = ease(r, 11, 18);
        pose.pushPose();
        pose.translate(x, y - .7f * stemDrop, z - .1f * stemDrop);
        pose.mulPose(rot);
        pose.scale(scale, scale, scale);
        PantryClient.berryRenderer().draw(stack, picked, pose, buffers, light);
        pose.popPose();
        org.joml.Vector3f base = new org.joml.Vector3f(-.15f, -.22f, -.68f);
        org.joml.Vector3f palm = new org.joml.Vector3f(base).add(FastFoodMotion.berryPalm(r, count));
        float flight = FastFoodMotion.berryFlight(r);
        for (int i = 0; i < picked; i++) {
            // Once r reaches 20, picked berries are no longer drawn.
            if (r < 20) {
                float[] center = BerryRenderer.center(stack, i);
                // Each berry leaves the stem at its own pick time and reaches the palm at r = 11,
                // so later picks travel faster.
                float gather = ease(r, 6 + i * 2, 11);
                // Palm motion is frozen at r 16. Berries sit side by side 0.052 apart, centered on
                // the palm (for three: -0.052, 0, 0.052), with odd indices raised 0.01.
                org.joml.Vector3f held = new org.joml.Vector3f(base).add(FastFoodMotion.berryPalm(Math.min(r, 16), count))
                        .add((i - (count - 1) * .5f) * .052f, .01f * (i % 2), 0);
                // The start point is the berry's center on the stem, put through the same scale,
                // rotation and position as the stem itself.
                org.joml.Vector3f at = new org.joml.Vector3f(center[0], center[1], center[2]).mul(scale)
                        .rotate(rot).add(x, y, z).lerp(held, gather);
                // g*(1-g) peaks at 0.25 halfway, giving a 0.1 hop between stem and palm; the same
                // shape gives the mouth flight a 0.16 arc.
                at.y += .4f * gather * (1 - gather);
                at.lerp(new org.joml.Vector3f(0, -.1f, -.08f), flight);
                at.y += .64f * flight * (1 - flight);
                pose.pushPose();
                pose.translate(at.x, at.y, at.z);
                pose.mulPose(new Quaternionf(rot).rotateX(flight * 180 * .017453292f));
                pose.scale(scale, scale, scale);
                PantryClient.berryRenderer().drawBerry(stack, i, pose, buffers, light);
                pose.popPose();
            }
        }
        // The left wrist follows the stem foot through the same rotation and drop as the stem, as
        // grip does for the plain X tilt.
        org.joml.Vector3f support = new org.joml.Vector3f(sweet ? -1 : 0, sweet ? -3 : 5, 0)
                .mul(scale).rotate(rot).add(x - .055f, y - .07f - .7f * stemDrop, z + .055f - .1f * stemDrop);
        CanHands.arm(player, true, pose, buffers, light, support.x, support.y, support.z, mirror);
        // The right wrist moves from rest to the palm over r 2 to 6, then lowers to (.38,-.7,-.6)
        // as the use nears its end.
        org.joml.Vector3f wrist = new org.joml.Vector3f(.38f, -.48f, -.65f)
                .lerp(new org.joml.Vector3f(palm).add(.095f, -.075f, .015f), ease(r, 2, 6));
        wrist.lerp(new org.joml.Vector3f(.38f, -.7f, -.6f), lower);
        CanHands.arm(player, false, pose, buffers, light, wrist.x, wrist.y, wrist.z, mirror);
        FastFoodMotion.other(player, event, pose, off ? wrist : support, !off);
        pose.popPose();
    }

    /**
     * Runs once for each hand. While a berry is in use, both hands' events are canceled and only
     * the using hand's event draws, painting both arms, so the scene is drawn once per frame.
     */
    @SubscribeEvent
    public static void render(RenderHandEvent event) {
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        if (trackedLevel != player.clientLevel) {
            trackedLevel = player.clientLevel;
            // Timing state is based on level time, so it is reset when the level changes
            offhandFinished = -1000;
            lastRender = -1000;
            previousElapsed = -1;
            chosenUseStart = -1000;
        }
        if (!player.isUsingItem()) {
            idle(event, player);
            return;
        }
        // A non-berry item in use is left to the normal renderer.
        if (!BerryUse.isBerry(player.getUseItem())) return;
        event.setCanceled(true);
        if (event.getHand() != player.getUsedItemHand()) return;
        if (UrgentUse.active(player)) {
            urgent(event, player);
            return;
        }
        ItemStack stack = player.getUseItem();
        boolean mirror = player.getMainArm() == HumanoidArm.LEFT;
        // Elapsed ticks into this use, including the partial tick.
        float elapsed = BerryUse.duration(stack, player.getUsedItemHand()) - UrgentUse.remaining(player, event.getPartialTick());
        double now = player.level().getGameTime() + event.getPartialTick();
        boolean offhand = player.getUsedItemHand() == InteractionHand.OFF_HAND;
        // A new use is assumed when elapsed went backwards, more than two ticks passed without a
        // frame, or the item or hand changed.
        if (elapsed < previousElapsed || now - lastRender > 2 || previousItem != stack.getItem()
                || previousHand != player.getUsedItemHand()) {
            // The offhand start height is the resting height at the time this use began.
            offhandStartY = restingY(now - elapsed);
            // Throws are only rerolled when a different use has started
            if (Math.abs(now - elapsed - chosenUseStart) > 1
                    || previousItem != stack.getItem() || previousHand != player.getUsedItemHand()) {
                chosenUseStart = now - elapsed;
                for (int i = 0; i < throwBerry.length; i++) throwBerry[i] = THROW_RANDOM.nextDouble() < THROW_CHANCE;
                if (Boolean.getBoolean("pantry.berryTest"))
                    System.out.println("BERRY_THROW chance=" + THROW_CHANCE + " picks=" + java.util.Arrays.toString(throwBerry));
            }
        }
        previousElapsed = elapsed;
        lastRender = now;
        previousItem = stack.getItem();
        previousHand = player.getUsedItemHand();
        // Near the end of an offhand use, this records the game time the use will finish, so idle
        // can start the offhand low and ease it back up.
        if (offhand && elapsed >= BerryUse.duration(stack, player.getUsedItemHand()) - 2)
            offhandFinished = now + BerryUse.duration(stack, player.getUsedItemHand()) - elapsed;
        // t counts from when the right hand starts picking. Before BerryUse.transfer ticks have
        // passed it is negative, and the right arm still grips the stem.
        float t = elapsed - BerryUse.transfer(player.getUsedItemHand());
        // A main-hand use slides the stem to the middle over 12 ticks; an offhand use settles over
        // 8 ticks from its own side and starting height.
        float pass = player.getUsedItemHand() == InteractionHand.MAIN_HAND ? ease(elapsed, 0, 12) : 1;
        int count = BerryUse.count(stack);
        // The right arm lowers over the 14 ticks after the last berry's 32-tick slot; with three
        // berries that is t 96 to 110.
        float lower = ease(t, count * 32, count * 32 + 14);
        float settle = offhand ? ease(elapsed, 0, 8) : pass;
        float x = Mth.lerp(settle, offhand ? -.34f : .34f, -.28f);
        float y = Mth.lerp(settle, offhand ? offhandStartY : -.48f, -.24f), z = Mth.lerp(settle, -.8f, -.94f);
        float scale = .053f, tilt = 12;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        pose.pushPose();
        if (mirror) pose.scale(-1, 1, 1);
        // The stem is tossed over the 5 ticks after the last pick at slot offset 10; with three
        // berries lastPick is 74 and release is 79.
        float lastPick = (count - 1) * 32 + 10, toss = ease(t, lastPick, lastPick + 5), release = lastPick + 5;
        float stemX = x - .09f * toss, stemY = y - .12f * toss, stemZ = z - .12f * toss, stemTilt = tilt - 24 * toss;
        // The support grip is computed before the fall, so the left hand lets go at release and
        // retreats instead of following the stem down.
        org.joml.Vector3f support = grip(stack, true, stemX, stemY, stemZ, scale, stemTilt);
        // After release the stem falls along a curve: fall grows by 1/12 per tick and y drops by
        // .32f + 1.15f², so at fall 1 it is 1.47 lower and tilted 95 degrees further.
        float fall = Math.max(0, (t - release) / 12);
        if (t >= release) {
            stemX -= .12f * fall;
            stemY -= .32f * fall + 1.15f * fall * fall;
            stemZ -= .42f * fall;
            stemTilt -= 95 * fall;
        }
        pose.pushPose();
        pose.translate(stemX, stemY, stemZ);
        pose.mulPose(Axis.XP.rotationDegrees(stemTilt));
        pose.scale(scale, scale, scale);
        PantryClient.berryRenderer().draw(stack, BerryUse.picked(stack, t), pose, buffers, light);
        pose.popPose();
        // In a main-hand use the left arm comes up from below over 10 ticks; in an offhand use it
        // already holds the stem.
        float reach = offhand ? 1 : ease(elapsed, 0, 10), retreat = ease(t, release, release + 12);
        support.lerp(new org.joml.Vector3f(-.48f, -.82f, -.55f), retreat);
        CanHands.arm(player, true, pose, buffers, light, Mth.lerp(reach, -.48f, support.x), Mth.lerp(reach, -.62f, support.y),
                Mth.lerp(reach, -.6f, support.z), mirror);
        // Before picking, the right hand grips the stem; during picking it follows one 32-tick
        // slot per berry; afterwards it rests and drops by up to 0.2 as lower rises.
        if (t < 0) {
            org.joml.Vector3f g = grip(stack, false, x, y, z, scale, tilt);
            CanHands.arm(player, false, pose, buffers, light, g.x, g.y, g.z, mirror);
        } else if (t < count * 32) {
            // The slot index comes from t: t 70 with three berries gives index 2 at q 6.
            int index = Math.min(count - 1, (int) (t / 32));
            float q = t - index * 32;
            // The target is the berry's center on the tilted stem, in hand space.
            float[] c = BerryRenderer.center(stack, index);
            org.joml.Vector3f target = new org.joml.Vector3f(c[0] * scale, c[1] * scale, c[2] * scale)
                    .rotateX((float) Math.toRadians(tilt)).add(x, y, z);
            org.joml.Vector3f start = new org.joml.Vector3f(.32f, -.43f, -.66f);
            // The first pick in the main hand starts from the current grip; subtracting the wrist
            // offset that the arm call adds back keeps the wrist where it was.
            if (index == 0 && !offhand) start = grip(stack, false, x, y, z, scale, tilt).sub(.095f, -.075f, .015f);
            // Hand keyframes: start → berry → pluck → mouth → back to rest
            float[][] keys = {{0, start.x, start.y, start.z}, {8, target.x, target.y, target.z},
                    {10, target.x, target.y, target.z}, {15, target.x + .12f, target.y + .06f, target.z + .14f},
                    {23, .1f, -.23f, -.14f}, {26, .1f, -.24f, -.13f}, {32, .32f, -.43f, -.66f}};
            org.joml.Vector3f pos = new org.joml.Vector3f(keys[0][1], keys[0][2], keys[0][3]);
            // Finds the first key at or after q and eases between it and the previous key; q 12
            // falls between keys 10 and 15, with blend taken from 0.4.
            for (int i = 1; i < keys.length; i++) {
                if (q <= keys[i][0]) {
                    float blend = ease(q, keys[i - 1][0], keys[i][0]);
                    pos.set(Mth.lerp(blend, keys[i - 1][1], keys[i][1]), Mth.lerp(blend, keys[i - 1][2], keys[i][2]),
                            Mth.lerp(blend, keys[i - 1][3], keys[i][3]));
                    break;
                }
            }
            // Hand and berry share one path unless the berry is thrown.
            org.joml.Vector3f handPos = new org.joml.Vector3f(pos);
            float spin = 0;
            // A thrown berry leaves the hand at q 15 at the pluck point, reaches the mouth point
            // over 8 ticks on an arc of up to 0.3, and spins half a turn, while the hand goes
            // straight back to rest by q 26.
            boolean airborne = throwBerry[index] && !UrgentUse.active(player) && q >= 15;
            if (airborne) {
                org.joml.Vector3f launch = new org.joml.Vector3f(target.x + .12f, target.y + .06f, target.z + .14f);
                float flight = Mth.clamp((q - 15) / 8, 0, 1);
                pos.set(launch).lerp(new org.joml.Vector3f(.1f, -.23f, -.14f), flight);
                pos.y += 1.2f * flight * (1 - flight);
                spin = flight * 180;
                handPos.set(launch).lerp(new org.joml.Vector3f(.32f, -.43f, -.66f), ease(q, 15, 26));
            }
            // The berry shows from the pluck at q 10 until it reaches the mouth: q 23 when thrown,
            // q 26 when carried.
            if (q >= 10 && q < (throwBerry[index] ? 23 : 26)) {
                pose.pushPose();
                pose.translate(pos.x, pos.y, pos.z);
                pose.mulPose(Axis.XP.rotationDegrees(tilt + spin));
                pose.scale(scale, scale, scale);
                PantryClient.berryRenderer().drawBerry(stack, index, pose, buffers, light);
                pose.popPose();
            }
            // The arm is placed at the path point plus the fixed wrist offset, the same offset the
            // grip-based first start subtracts.
            CanHands.arm(player, false, pose, buffers, light, handPos.x + .095f, handPos.y - .075f, handPos.z + .015f, mirror);
        } else CanHands.arm(player, false, pose, buffers, light, .4f, -.58f - lower * .2f, -.55f, mirror);
        pose.popPose();
    }
}
