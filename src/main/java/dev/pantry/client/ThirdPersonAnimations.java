/*
 * Poses the third-person player model while a custom-mode player eats or drinks, and tells the
 * item and food-layer renderers which held stack it has taken over. apply runs before the model is
 * drawn: it times the current use, turns head and body per food type, and hides the arms the food
 * layer draws instead. It then publishes a per-thread State that stage, time, renderTime,
 * layerOwns and similar queries read back while that player renders. rendered clears the hidden
 * arms and the thread-local state after each player render. FOOD_LOOK keeps each player's last
 * head look so it can fade out after use stops.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.pantry.BerryUse;
import dev.pantry.BottleUse;
import dev.pantry.BreadUse;
import dev.pantry.CanItem;
import dev.pantry.CrunchUse;
import dev.pantry.EatingModes;
import dev.pantry.FishUse;
import dev.pantry.KelpUse;
import dev.pantry.MelonUse;
import dev.pantry.MilkUse;
import dev.pantry.Pantry;
import dev.pantry.PotatoUse;
import dev.pantry.PoultryUse;
import dev.pantry.RawMeatUse;
import dev.pantry.SnackUse;
import dev.pantry.StewUse;
import dev.pantry.TaintedUse;
import dev.pantry.UrgentUse;
import dev.norneria.core.AnimationMath;
import dev.norneria.core.PoultryTimeline;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Registered on the client event bus only, so rendered receives every RenderPlayerEvent.Post.
 */
@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class ThirdPersonAnimations {
    /**
     * Snapshot of one in-progress use, taken in apply; stack is a copy, compared by item and
     * components so later checks survive changes to the live stack.
     */
    private record State(Player player, ItemStack stack, HumanoidArm arm, float elapsed) {}

    /**
     * Holds the player whose idle milk, stew or drink vessel the food layer draws; set only in
     * apply's not-using branch and cleared at the start of every apply and after each render.
     */
    private static final ThreadLocal<Player> IDLE_VESSEL = new ThreadLocal<>();
    /**
     * Returns the hand holding an idle vessel, checking milk in both hands, then stew, then
     * drinks, and the main hand before the off hand within each check; it returns null outside
     * custom mode or while an item is in use.
     */
    public static InteractionHand idleVesselHand(Player player) {
        if (!EatingModes.custom(player) || player.isUsingItem()) return null;
        for (InteractionHand hand : InteractionHand.values())
            if (player.getItemInHand(hand).is(Items.MILK_BUCKET)) return hand;
        for (InteractionHand hand : InteractionHand.values())
            if (StewUse.isStew(player.getItemInHand(hand))) return hand;
        for (InteractionHand hand : InteractionHand.values())
            if (BottleUse.isDrink(player.getItemInHand(hand))) return hand;
        return null;
    }
    /**
     * Current use snapshot for the player being rendered on this thread; null when that player is
     * not animating an item.
     */
    private static final ThreadLocal<State> RENDERING = new ThreadLocal<>();
    /**
     * True only inside firstPerson's setup, which makes apply leave the model untouched.
     */
    private static final ThreadLocal<Boolean> FIRST_PERSON =
            ThreadLocal.withInitial(() -> false);
    /**
     * Head target in radians plus its blend weight, stamped with the tick time it was computed at
     * so a later fade can measure from it.
     */
    private record FoodLook(float time, float pitch, float yaw, float weight) {}
    /**
     * Weak keys let entries for unloaded players go away without explicit removal.
     */
    private static final Map<Player, FoodLook> FOOD_LOOK = new WeakHashMap<>();

    /**
     * The ThreadLocal removes only affect the calling thread; FOOD_LOOK is shared and is emptied
     * completely.
     */
    static void reset() { IDLE_VESSEL.remove(); RENDERING.remove(); FIRST_PERSON.remove(); FOOD_LOOK.clear(); }

    private ThirdPersonAnimations() {}

    /**
     * Blends the head toward a look that tilts down, comes level for each bite and tilts back
     * while drinking, and stores that look for the later fade; urgent use goes to fastLook
     * instead.
     */
    private static void foodLook(PlayerModel<?> model, Player player, float partialTick,
                                 float elapsed) {
        if (UrgentUse.active(player)) { fastLook(model, player, partialTick); return; }
        ItemStack stack = player.getUseItem();
        float bite = foodMouth(stack, player, elapsed), drink = 0;
        if (BottleUse.isDrink(stack)) {
            // Bottle timings are written for an 82-tick drink and scaled to the real duration,
            // e.g. duration 41 and elapsed 10 give t = 20.
            float t = elapsed * BottleUse.DURATION / BottleUse.duration(stack);
            drink = ease(t, 18, 30) * (1 - ease(t, 71, 77));
        } else if (stack.is(Items.MILK_BUCKET)) {
            drink = ease(elapsed, 8, 20) * (1 - ease(elapsed, 74, 88));
        } else if (StewUse.isStew(stack)) {
            // Main-hand stew runs 10 ticks behind, matching the offset used by stew, foodMouth and
            // bendsArms.
            float t = elapsed - (player.getUsedItemHand() == InteractionHand.MAIN_HAND ? StewUse.TRANSFER : 0);
            drink = ease(t, 96, 108) * (1 - ease(t, 144, 150));
        }
        float contact = Math.max(bite, drink);
        // Fades in over 3 ticks for kelp or 8 otherwise, and is held at 80% between bites so the
        // bite itself reaches full strength.
        float weight = ease(elapsed, 0, KelpUse.isKelp(stack) ? 3 : 8) * Mth.lerp(contact, .8F, 1);
        // The two signs multiply to +1 when the right arm is used and -1 for the left, e.g. off
        // hand with a left main arm gives -1 * -1 = 1.
        float side = (player.getUsedItemHand() == InteractionHand.MAIN_HAND ? 1 : -1) *
                (player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1);
        if (!usesSingleHand(stack) && !BottleUse.isDrink(stack)) side = 0;
        // 16 degrees down at rest, level at a bite, 22 degrees up while drinking; drink wins over
        // bite.
        float pitch = Mth.lerp(drink, Mth.lerp(bite, 16, 0), -22F);
        FoodLook look = new FoodLook(player.tickCount + partialTick, rad(pitch),
                rad(side * 9F * (1 - contact)), weight);
        FOOD_LOOK.put(player, look);
        model.head.xRot = Mth.lerp(weight, model.head.xRot, look.pitch);
        model.head.yRot = Mth.lerp(weight, model.head.yRot, look.yaw);
    }

    /**
     * Urgent-use head look, timed on UrgentUse.real rather than elapsed; the look reaches its end
     * pitch between begin and contact and fades in and out over 4 ticks at each end of the total.
     */
    private static void fastLook(PlayerModel<?> model, Player player, float partialTick) {
        ItemStack stack = player.getUseItem();
        float r = UrgentUse.real(player, partialTick), duration = UrgentUse.total(player);
        boolean poultry = PoultryUse.isPoultry(stack), berries = BerryUse.isBerry(stack);
        // Poultry reaches from tick 13 and berries from 11, both by 20; otherwise fish 6 to 16,
        // bread 4 to 12, snacks 4 to 10 and everything else 4 to 9.
        float begin = poultry ? 13 : berries ? 11 : FishUse.isFish(stack) ? 6 : 4, contact =
                (!poultry && !berries) ? (FishUse.isFish(stack) ? 16 : BreadUse.isBread(stack) ? 12 :
                    SnackUse.isSnack(stack) ? 10 : 9) : 20;
        float reach = ease(r, begin, contact);
        boolean drink = BottleUse.isDrink(stack) || StewUse.isStew(stack) || stack.is(Items.MILK_BUCKET);
        // With duration 20 the weight ramps up over ticks 0 to 4, holds, and drops to zero over 16
        // to 20.
        float pitch = Mth.lerp(reach, poultry ? 20 : 16, drink ? -14 : 0),
                weight = ease(r, 0, 4) * (1 - ease(r, duration - 4, duration));
        float side = (player.getUsedItemHand() == InteractionHand.MAIN_HAND ? 1 : -1) *
                (player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1);
        if (!usesSingleHand(stack) && !BottleUse.isDrink(stack)) side = 0;
        FoodLook look = new FoodLook(player.tickCount + partialTick, rad(pitch),
                rad(side * 6F * (1 - reach)), weight);
        FOOD_LOOK.put(player, look);
        model.head.xRot = Mth.lerp(weight, model.head.xRot, look.pitch);
        model.head.yRot = Mth.lerp(weight, model.head.yRot, look.yaw);
    }

    /**
     * Returns the mouth-contact amount for the food type at tick t; the first matching branch
     * wins, and the tick lists mirror the pose methods below so head and arm bites line up.
     */
    private static float foodMouth(ItemStack s, Player p, float t) {
        // Raw meat takes the larger of its own reach curve and a hold window that rises over 30 to
        // 32 and falls over 60 to 64.
        if (RawMeatUse.isMeat(s)) return Math.max(
                RawMeatMotion.reach(t),
                ease(t, 30, 32) * (1 - ease(t, 60, 64)));
        if (KelpUse.isKelp(s)) return mouth(t, 6, 14);
        if (BreadUse.isBread(s)) return mouth(t, BreadUse.FIRST_MOUTH, BreadUse.SECOND_MOUTH);
        if (SnackUse.isSnack(s)) return mouth(t, s.is(Items.COOKIE)
                ? SnackUse.COOKIE_BITES : SnackUse.PIE_BITES);
        if (s.is(Items.MELON_SLICE)) return mouth(t, 22, 42, 62);
        if (FishUse.isFish(s)) return mouth(t, s.is(Items.PUFFERFISH)
                ? new int[]{34, 68, 102} : new int[]{30, 58, 86});
        // Time is shifted by the hand's transfer delay, then bites fall at 23, 55, 87 and so on,
        // one per counted berry.
        if (BerryUse.isBerry(s)) { t -= BerryUse.transfer(p.getUsedItemHand());
            float bite = 0; for (int i = 0; i < BerryUse.count(s); i++)
                bite = Math.max(bite, mouth(t, i * 32 + 23)); return bite; }
        // Potato and tainted bites count from the end of their preparation phase, so t below the
        // preparation is negative.
        if (PotatoUse.isPotato(s)) return mouth(t - PotatoUse.preparation(s),
                20, 38, 56);
        if (CrunchUse.isCrunch(s)) return mouth(t, 20, 38, 56);
        if (TaintedUse.isTainted(s)) return mouth(t - TaintedUse.preparation(s, p), s.is(Items.ROTTEN_FLESH)
                ? new int[]{20, 38} : new int[]{20});
        if (StewUse.isStew(s)) return mouth(t - (p.getUsedItemHand() == InteractionHand.MAIN_HAND
                ? StewUse.TRANSFER : 0), 22, 54, 86);
        if (s.is(Pantry.OPEN_CAN.get())) return mouth(t, 28);
        return 0;
    }

    /**
     * Head look for poultry timed by the authored timeline; apply also calls it with elapsed -1
     * whenever the player is not using an item, which fades out whatever look foodLook, fastLook
     * or this method last stored.
     */
    private static void poultryLook(PlayerModel<?> model, Player player, float partialTick,
                                   float elapsed) {
        if (UrgentUse.active(player)) { fastLook(model, player, partialTick); return; }
        float now = player.tickCount + partialTick;
        FoodLook look;
        if (elapsed >= 0) {
            // The four bite windows below rise and fall on the authored clock around ticks 30, 80,
            // 114 and 148.
            float t = PoultryTimeline.authoredTime(elapsed);
            float bite = Math.max(ease(t, 30, 37) * (1 - ease(t, 39, 45)),
                    ease(t, 80, 87) * (1 - ease(t, 89, 95)));
            bite = Math.max(bite,
                    Math.max(ease(t, 114, 122) * (1 - ease(t, 126, 132)),
                             ease(t, 148, 156) * (1 - ease(t, 160, 164))));
            // Fades in over the first 12 authored ticks and out over 164 to 174.
            float weight = ease(t, 0, 12) * (1 - ease(t, 164, 174));
            look = new FoodLook(now, rad(Mth.lerp(bite, 22f, 0f)), 0,
                    weight * Mth.lerp(bite, .85F, 1F));
            FOOD_LOOK.put(player, look);
        } else {
            // Not eating: fade out the last stored look
            look = FOOD_LOOK.get(player);
            if (look == null) return;
            // The stored time is never refreshed while fading, so with the look stored at tick 100
            // the head is half blended near tick 103 and the entry is removed once 6 ticks have
            // passed.
            float fade = 1 - ease(now - look.time, 0, 6);
            if (fade <= 0) { FOOD_LOOK.remove(player); return; }
            look = new FoodLook(look.time, look.pitch, look.yaw, look.weight * fade);
        }
        model.head.xRot = Mth.lerp(look.weight, model.head.xRot, look.pitch);
        model.head.yRot = Mth.lerp(look.weight, model.head.yRot, look.yaw);
    }

    /**
     * Runs the first-person setup with apply disabled for this thread; the finally block clears
     * the flag even if setup throws.
     */
    public static void firstPerson(Runnable setup) {
        IDLE_VESSEL.remove(); RENDERING.remove(); FIRST_PERSON.set(true);
        try { setup.run(); } finally { FIRST_PERSON.remove(); RENDERING.remove(); }
    }

    /**
     * Entry point for posing a player model before it is drawn; every call first drops the
     * previous player's thread-local state so nothing carries over between players.
     */
    public static void apply(PlayerModel<?> model, Player player, float partialTick) {
        IDLE_VESSEL.remove(); RENDERING.remove();
        // Leaving custom mode also drops the stored look and the food layer's record, so a later
        // switch back starts clean.
        if (!EatingModes.custom(player)) { FOOD_LOOK.remove(player); ThirdPersonFoodLayer.forget(player); return; }
        if (Boolean.TRUE.equals(FIRST_PERSON.get()))
            return;
        // Not using an item: fade any remaining look, hide arms during the food layer's recovery,
        // otherwise mark an idle vessel.
        if (!player.isUsingItem()) {
            poultryLook(model, player, partialTick, -1);
            // The hat layer follows the head only if copied after the head rotation changes.
            model.hat.copyFrom(model.head);
            // During recovery only the single arm named by the food layer is hidden, or both arms
            // when it names none.
            if (ThirdPersonFoodLayer.recovering(player, partialTick)) {
                HumanoidArm meatArm = ThirdPersonFoodLayer.singleHandRecoveryArm(player);
                if (meatArm != null) hideArm(model, meatArm);
                else { model.rightArm.visible = false; model.leftArm.visible = false;
                    model.rightSleeve.visible = false; model.leftSleeve.visible = false; }
            }
            if (ThirdPersonFoodLayer.recovering(player, partialTick)) return;
            InteractionHand h = idleVesselHand(player);
            if (h != null) {
                // Set before the vessel check in layerOwns so the item renderer can tell the food
                // layer draws this stack.
                IDLE_VESSEL.set(player);
                HumanoidArm a = h == InteractionHand.MAIN_HAND
                    ? player.getMainArm() : player.getMainArm().getOpposite();
                // A bottle leaves its arm visible; milk hides both arms, other vessels only the
                // holding one.
                if (!BottleUse.isDrink(player.getItemInHand(h))) hideArm(model, a);
                if (player.getItemInHand(h).is(Items.MILK_BUCKET)) hideArm(model, a.getOpposite());
            }
            return;
        }
        ItemStack stack = player.getUseItem();
        if (!animated(stack)) return;
        HumanoidArm arm = player.getUsedItemHand() == InteractionHand.MAIN_HAND
                ? player.getMainArm() : player.getMainArm().getOpposite();
        // The partial tick is clamped to 0..1 so elapsed never runs past the next tick.
        float elapsed = elapsed(stack, player) + Mth.clamp(partialTick, 0, 1);
        // Published before any pose so the stack copy and arm are ready for the item and layer
        // queries made later in this render.
        RENDERING.set(new State(player, stack.copy(), arm, elapsed));
        if (PoultryUse.isPoultry(stack)) poultryLook(model, player, partialTick, elapsed);
        // Kelp, raw meat and urgent single-hand food only move the head, with the hat following
        // it, and hide the eating arm; they skip the body poses below.
        if (KelpUse.isKelp(stack) || RawMeatUse.isMeat(stack)
                || (UrgentUse.active(player) && urgentSingleHand(stack))) {
            foodLook(model, player, partialTick, elapsed); model.hat.copyFrom(model.head);
            hideArm(model, arm); return;
        }
        // Pose the model for the body and head, then restore the arms, which the food layer draws itself
        float rx = model.rightArm.xRot, ry = model.rightArm.yRot, rz = model.rightArm.zRot;
        float lx = model.leftArm.xRot, ly = model.leftArm.yRot, lz = model.leftArm.zRot;
        // Branch order matters: an item that matches several checks takes the first pose listed.
        if (BreadUse.isBread(stack)) bread(model, arm, elapsed);
        else if (SnackUse.isSnack(stack)) snack(model, arm, stack, elapsed);
        else if (TaintedUse.isTainted(stack)) tainted(model, arm, stack, player, elapsed);
        else if (stack.is(Items.MELON_SLICE)) twoHandBites(model, arm, elapsed, new int[]{22, 42, 62}, .92F);
        else if (FishUse.isFish(stack)) twoHandBites(model, arm, elapsed,
                stack.is(Items.PUFFERFISH) ? new int[]{34, 68, 102} : new int[]{30, 58, 86}, .82F);
        else if (BerryUse.isBerry(stack)) berry(model, arm, stack, player, elapsed);
        else if (PotatoUse.isPotato(stack)) potato(model, arm, stack, elapsed);
        else if (CrunchUse.isCrunch(stack)) singleBites(
                model, arm, elapsed, new int[]{20, 38, 56}, .92F);
        else if (StewUse.isStew(stack)) stew(model, arm, player, elapsed);
        else if (stack.is(Items.MILK_BUCKET)) bentDrink(model, arm, elapsed, new int[]{22, 40, 58});
        else if (BottleUse.isDrink(stack)) bottle(model, arm, stack, elapsed);
        else if (stack.getItem() instanceof CanItem) can(model, arm, stack, elapsed);
        if (!PoultryUse.isPoultry(stack)) foodLook(model, player, partialTick, elapsed);
        model.hat.copyFrom(model.head); model.jacket.copyFrom(model.body);
        model.rightArm.xRot = rx; model.rightArm.yRot = ry; model.rightArm.zRot = rz;
        model.leftArm.xRot = lx; model.leftArm.yRot = ly; model.leftArm.zRot = lz;
        // Sleeves are copied after the arms are restored so they match the restored rotation.
        model.rightSleeve.copyFrom(model.rightArm); model.leftSleeve.copyFrom(model.leftArm);
        // Single-hand foods hide only the eating arm; two-hand foods and drinks hide both.
        if (usesSingleHand(stack)) {
            hideArm(model, arm);
        } else {
            model.rightArm.visible = false; model.leftArm.visible = false;
            model.rightSleeve.visible = false; model.leftSleeve.visible = false;
        }
        // Runs only when the JVM system property is set to true, and fails loudly if a single-hand
        // food hid the non-eating arm.
        if (Boolean.getBoolean("pantry.singleArmAudit") && usesSingleHand(stack)
                && !(arm == HumanoidArm.RIGHT ? model.leftArm : model.rightArm).visible)
            throw new IllegalStateException("Single-hand food hid the opposite arm");
    }

    private static void hideArm(PlayerModel<?> model, HumanoidArm side) {
        if (side == HumanoidArm.RIGHT) { model.rightArm.visible = false; model.rightSleeve.visible = false; }
        else { model.leftArm.visible = false; model.leftSleeve.visible = false; }
    }

    /**
     * Foods eaten with one hand, used both for arm hiding here and for head yaw.
     */
    public static boolean usesSingleHand(ItemStack stack) {
        return KelpUse.isKelp(stack) || RawMeatUse.isMeat(stack)
                || CrunchUse.isCrunch(stack) || PotatoUse.isPotato(stack)
                || TaintedUse.isTainted(stack) || stack.is(Items.COOKIE);
    }

    public static boolean urgentSingleHand(ItemStack stack) {
        // Parsed as bread, or a fish that is not a pufferfish.
        return BreadUse.isBread(stack) || FishUse.isFish(stack) && !stack.is(Items.PUFFERFISH);
    }

    /**
     * Item types that get a custom pose; for any other use apply returns without setting
     * RENDERING, so the vanilla pose stays.
     */
    static boolean animated(ItemStack stack) {
        return KelpUse.isKelp(stack) || PoultryUse.isPoultry(stack)
                || RawMeatUse.isMeat(stack)
                || BreadUse.isBread(stack) || SnackUse.isSnack(stack) || TaintedUse.isTainted(stack)
                || stack.is(Items.MELON_SLICE) || FishUse.isFish(stack) || BerryUse.isBerry(stack)
                || PotatoUse.isPotato(stack) || CrunchUse.isCrunch(stack)
                || StewUse.isStew(stack) || stack.is(Items.MILK_BUCKET)
                || BottleUse.isDrink(stack) || stack.getItem() instanceof CanItem;
    }

    /**
     * Elapsed use ticks: the food's total length minus UrgentUse.remaining, never below zero; e.g.
     * bread with 90 total and 30 returned gives 60. Items matched by none of the checks fall back
     * to the stack's own use duration.
     */
    private static float elapsed(ItemStack s, Player p) {
        int duration = KelpUse.isKelp(s) ? KelpUse.DURATION
                : PoultryUse.isPoultry(s) ? PoultryUse.DURATION
                : RawMeatUse.isMeat(s) ? RawMeatUse.DURATION : BreadUse.isBread(s) ? BreadUse.DURATION : SnackUse.isSnack(s) ? SnackUse.duration(s)
                : TaintedUse.isTainted(s) ? TaintedUse.duration(s, p)
                : s.is(Items.MELON_SLICE) ? MelonUse.DURATION : FishUse.isFish(s) ? FishUse.duration(s) :
                BerryUse.isBerry(s) ? BerryUse.duration(s, p.getUsedItemHand())
                : PotatoUse.isPotato(s) ? PotatoUse.duration(s)
                : CrunchUse.isCrunch(s) ? CrunchUse.duration(s)
                : StewUse.isStew(s) ? StewUse.duration(p.getUsedItemHand())
                : s.is(Items.MILK_BUCKET) ? MilkUse.DURATION : BottleUse.isDrink(s) ? BottleUse.duration(s) : s.getUseDuration(p);
        return Math.max(0, duration - UrgentUse.remaining(p, 0)); }
    private static ModelPart arm(PlayerModel<?> model, HumanoidArm side) {
        return side == HumanoidArm.RIGHT ? model.rightArm : model.leftArm; }
    /**
     * Blends each axis toward the target by weight; weight 1 sets the rotation outright.
     */
    private static void rotate(ModelPart part, float x, float y, float z, float weight) {
        part.xRot = Mth.lerp(weight, part.xRot, x); part.yRot = Mth.lerp(weight, part.yRot, y);
        part.zRot = Mth.lerp(weight, part.zRot, z); }
    /**
     * Degrees to radians.
     */
    private static float rad(float degrees) { return degrees * 0.017453292F; }
    private static float smooth(float v) { return AnimationMath.smooth(v); }
    private static float ease(float t, float start, float end) { return AnimationMath.ease(t, start, end); }
    private static float mouth(float t, int... c) { return AnimationMath.mouthPulse(t, c); }

    /**
     * Adds on top of the current body and head rotations rather than replacing them; the head
     * follows with 45% of the pitch.
     */
    private static void torso(PlayerModel<?> model, float pitch, float roll) {
        model.body.xRot += rad(pitch); model.body.yRot += rad(roll); model.head.xRot += rad(pitch * .45F); }

    /**
     * amount 0..1 lifts the arm from -52 to -108 degrees pitch, e.g. 0.5 gives -80, and leans the
     * torso up to 7 degrees.
     */
    private static void oneHand(PlayerModel<?> model, HumanoidArm used, float amount) {
        float side = used == HumanoidArm.RIGHT ? 1 : -1;
        rotate(arm(model, used), rad(Mth.lerp(amount, -52, -108)), rad(-side * Mth.lerp(amount, 7, 24)),
                rad(side * Mth.lerp(amount, 7, 2)), 1);
        torso(model, amount * 7, -side * amount * 3);
    }

    /**
     * Poses both arms; spread is already in radians and pushes the arms apart in y, the support
     * arm a little wider than the eating one.
     */
    private static void both(PlayerModel<?> model, HumanoidArm used, float amount, float spread) {
        float side = used == HumanoidArm.RIGHT ? 1 : -1;
        rotate(arm(model, used), rad(Mth.lerp(amount, -58, -108)), -side * (spread * .72F + rad(2)),
                rad(side * 5), 1);
        rotate(arm(model, used.getOpposite()), rad(Mth.lerp(amount, -55, -106)), side * (spread + rad(8)),
                rad(-side * (7 + amount * 3)), 1);
        torso(model, amount * 8, -side * amount * 2);
    }

    /**
     * Adds a squeeze to the non-eating arm scaled by pulse, so it must run after that arm's base
     * pose is set.
     */
    private static void supportGrip(PlayerModel<?> model, HumanoidArm used, float pulse) {
        float side = used == HumanoidArm.RIGHT ? 1 : -1;
        ModelPart support = arm(model, used.getOpposite());
        support.xRot -= rad(5 * pulse);
        support.yRot += side * rad(5 * pulse);
        support.zRot -= side * rad(7 * pulse);
    }

    /**
     * The bite curve never drops below 58% of base, e.g. base 0.92 keeps the arm at about 0.53
     * between bites.
     */
    private static void singleBites(PlayerModel<?> model, HumanoidArm used, float t, int[] ticks, float base) {
        oneHand(model, used, Math.max(base * .58F, mouth(t, ticks)));
    }
    /**
     * Two-hand bites keep a 62% floor and squeeze the support arm on each bite.
     */
    private static void twoHandBites(PlayerModel<?> model, HumanoidArm used, float t,
                                     int[] ticks, float base) {
        float bite = mouth(t, ticks);
        both(model, used, Math.max(base * .62F, bite), rad(27));
        supportGrip(model, used, bite);
    }

    /**
     * The first 10 ticks lift with one hand; from tick 10 both hands take the loaf and the spread
     * widens from 16 to 28 degrees over 12 ticks.
     */
    private static void bread(PlayerModel<?> model, HumanoidArm used, float t) {
        if (t < 10) { oneHand(model, used, smooth(t / 10) * .35F); return; }
        float split = smooth((t - 10) / 12);
        float bite = mouth(t, BreadUse.FIRST_MOUTH, BreadUse.SECOND_MOUTH);
        both(model, used, Math.max(.48F + split * .22F, bite), rad(Mth.lerp(split, 16, 28)));
        supportGrip(model, used, bite);
        // Ticks 20 to 26 twist the arms apart as if pulling, then 26 to 34 roll them outward for
        // the tear.
        if (t >= 20 && t < 26) {
            float tension = smooth((t - 20) / 6);
            arm(model, HumanoidArm.RIGHT).yRot -= rad(7 * tension);
            arm(model, HumanoidArm.LEFT).yRot += rad(7 * tension);
        }
        if (t >= 26 && t <= 34) {
            float snap = smooth((t - 26) / 3) * (1 - smooth((t - 31) / 3));
            arm(model, HumanoidArm.RIGHT).zRot += rad(18 * snap);
            arm(model, HumanoidArm.LEFT).zRot -= rad(18 * snap);
            arm(model, used.getOpposite()).xRot += rad(8 * snap);
        }
    }
    /**
     * Cookies are bitten one-handed; other snacks are held in one hand and picked from with the
     * other.
     */
    private static void snack(PlayerModel<?> model, HumanoidArm used, ItemStack s, float t) {
        if (s.is(Items.COOKIE)) singleBites(model, used, t, SnackUse.COOKIE_BITES, .8F);
        else carrierAndPicker(model, used, mouth(t, SnackUse.PIE_BITES));
    }

    /**
     * Before preparation ends the player inspects the food; after it, bites are timed from the end
     * of preparation.
     */
    private static void tainted(PlayerModel<?> model, HumanoidArm used, ItemStack s,
                                Player p, float t) {
        int prep = TaintedUse.preparation(s, p);
        if (t < prep) {
            oneHand(model, used, .12F);
            // The head turns one way over ticks 0 to 50 and back the other way over 50 to 100,
            // then a sigh dips head and body over ticks 58 to 98.
            float scan = t < 50 ? (float) Math.sin(t / 50 * Math.PI) :
                    -(float) Math.sin((t - 50) / 50 * Math.PI);
            model.head.yRot += rad(28 * scan);
            float sigh = smooth((t - 58) / 12) * (1 - smooth((t - 88) / 10));
            model.head.xRot += rad(20 * sigh); model.body.xRot += rad(7 * sigh);
        } else singleBites(model, used, t - prep, s.is(Items.ROTTEN_FLESH) ? new int[]{20, 38} : new int[]{20}, .9F);
    }
    /**
     * Baked potatoes are held higher and blown on at ticks 16 and 32; other potatoes get the same
     * look-around as tainted food.
     */
    private static void potato(PlayerModel<?> model, HumanoidArm used, ItemStack s, float t) {
        int prep = PotatoUse.preparation(s);
        if (t < prep) {
            oneHand(model, used, s.is(Items.BAKED_POTATO) ? .34F : .14F);
            if (s.is(Items.BAKED_POTATO)) { float blow = mouth(t, 16, 32); model.head.xRot += rad(8 * blow); }
            else {
                float scan = t < 50 ? (float) Math.sin(t / 50 * Math.PI) : -(float) Math.sin((t - 50) / 50 * Math.PI);
                model.head.yRot += rad(28 * scan);
                float sigh = smooth((t - 58) / 12) * (1 - smooth((t - 88) / 10));
                model.head.xRot += rad(20 * sigh); model.body.xRot += rad(7 * sigh);
            }
        } else singleBites(model, used, t - prep, new int[]{20, 38, 56}, .92F);
    }
    /**
     * Bite ticks must stay equal to foodMouth's berry list so arm and head meet at the same
     * moments.
     */
    private static void berry(PlayerModel<?> model, HumanoidArm used, ItemStack s,
                              Player p, float t) {
        t -= BerryUse.transfer(p.getUsedItemHand());
        int count = BerryUse.count(s);
        int[] bites = new int[count];
        for (int i = 0; i < count; i++) bites[i] = i * 32 + 23;
        carrierAndPicker(model, used, mouth(t, bites));
    }
    /**
     * From local tick 96 the pose switches to bent arms, the same threshold bendsArms and
     * foodLook's stew drink window use.
     */
    private static void stew(PlayerModel<?> model, HumanoidArm used, Player p, float t) {
        t -= p.getUsedItemHand() == InteractionHand.MAIN_HAND ? StewUse.TRANSFER : 0;
        float sip = mouth(t, 22, 54, 86, 110, 132);
        if (t >= 96) bentStewArms(model, used, t);
        else carrierAndPicker(model, used, sip);
    }
    private static void drinkTwoHanded(PlayerModel<?> model, HumanoidArm used, float t, int[] sips) {
        float sip = mouth(t, sips);
        both(model, used, Math.max(.62F, sip), rad(28));
        supportGrip(model, used, .55F + sip * .45F);
    }
    /**
     * Both arms hold a fixed bent pose; only the torso moves with each sip.
     */
    private static void bentDrink(PlayerModel<?> model, HumanoidArm used, float t, int[] sips) {
        float sip = mouth(t, sips), side = used == HumanoidArm.RIGHT ? 1 : -1;
        rotate(arm(model, used), rad(-58), -side * rad(24), rad(side * 5), 1);
        rotate(arm(model, used.getOpposite()), rad(-55), side * rad(32), rad(-side * 7), 1);
        torso(model, 6 + sip * 2, -side * sip * 2);
    }
    /**
     * Fixed arm pose with sips at local ticks 110 and 132 only moving the torso.
     */
    private static void bentStewArms(PlayerModel<?> model, HumanoidArm used, float t) {
        float sip = mouth(t, 110, 132), side = used == HumanoidArm.RIGHT ? 1 : -1;
        rotate(arm(model, used), rad(-79), -side * rad(31), rad(side * 6), 1);
        rotate(arm(model, used.getOpposite()), rad(-79), side * rad(31), rad(-side * 6), 1);
        torso(model, 7 + sip * 2, -side * sip * 2);
    }
    /**
     * Works on the 82-tick scaled clock: the bottle rises over the first 9 scaled ticks and lowers
     * from 70 to 81.
     */
    private static void bottle(PlayerModel<?> model, HumanoidArm used, ItemStack s, float t) {
        int d = BottleUse.duration(s); float scaled = t * BottleUse.DURATION / d;
        float open = smooth(scaled / 9), lower = smooth((scaled - 70) / 11);
        float contact = open * (1 - lower), side = used == HumanoidArm.RIGHT ? 1 : -1;
        rotate(arm(model, used), rad(Mth.lerp(contact, -48, -88)),
                -side * rad(Mth.lerp(contact, 7, 23)), rad(side * 5), 1);
        torso(model, contact * 6, -side * contact * 2);
        // The other arm opens the bottle only during the first 14 scaled ticks, blended in by
        // open.
        if (scaled < 14) rotate(arm(model, used.getOpposite()), rad(-78),
                rad((used == HumanoidArm.RIGHT ? 1 : -1) * 22), rad((used == HumanoidArm.RIGHT ? -1 : 1) * 8), open);
    }

    /**
     * A sealed can is lifted in both hands over 12 ticks; an open can is eaten from with one bite
     * at tick 28, matching foodMouth.
     */
    private static void can(PlayerModel<?> model, HumanoidArm used, ItemStack s, float t) {
        boolean sealed = s.is(Pantry.SEALED_CAN.get());
        if (sealed) { float lift = smooth(t / 12); both(model, used, lift, rad(18)); }
        else carrierAndPicker(model, used, mouth(t, 28)); }

    /**
     * The non-eating arm holds the food at a fixed -79 degrees while the eating arm moves between
     * it and the mouth.
     */
    private static void carrierAndPicker(PlayerModel<?> model, HumanoidArm used, float mouth) {
        float side = used == HumanoidArm.RIGHT ? 1 : -1;
        rotate(arm(model, used.getOpposite()), rad(-79), side * rad(31), rad(-side * 10), 1);
        rotate(arm(model, used), rad(Mth.lerp(mouth, -55, -108)), -side * rad(Mth.lerp(mouth, 11, 23)),
                rad(side * 4), 1);
        supportGrip(model, used, .55F + mouth * .45F);
        torso(model, mouth * 7, -side * mouth * 2);
    }

    /**
     * Bite stage for the item model, or -1 when this stack is not the one being animated in this
     * display context; foods without stages give 0.
     */
    public static int stage(ItemStack stack, ItemDisplayContext context) {
        State s = state(stack, context); if (s == null) return -1;
        float t = s.elapsed;
        if (stack.is(Items.MELON_SLICE)) return MelonUse.bites(t);
        if (FishUse.isFish(stack)) return stack.is(Items.PUFFERFISH) ? FishUse.pufferBites(t) : FishUse.bites(t);
        if (BerryUse.isBerry(stack)) { t -= BerryUse.transfer(s.player.getUsedItemHand());
            return BerryUse.picked(stack, t); }
        if (PotatoUse.isPotato(stack)) return PotatoUse.bites(stack, t);
        if (CrunchUse.isCrunch(stack)) return CrunchUse.bites(CrunchUse.animationTime(stack, t));
        if (TaintedUse.isTainted(stack)) return TaintedUse.bites(stack, t, s.player);
        if (SnackUse.isSnack(stack)) return SnackUse.bites(stack, t);
        return 0;
    }

    /**
     * Elapsed ticks for the animated stack in this context, or -1.
     */
    public static float time(ItemStack stack, ItemDisplayContext context) {
        State s = state(stack, context); return s == null ? -1 : s.elapsed;
    }

    public static Player player(ItemStack stack, ItemDisplayContext context) {
        State s = state(stack, context); return s == null ? null : s.player;
    }

    /**
     * Elapsed ticks when the given player is the one being rendered on this thread, or -1.
     */
    public static float renderTime(Player player) {
        State s = currentState(); return s != null && s.player == player ? s.elapsed : -1;
    }

    public static HumanoidArm renderArm(Player player) {
        State s = currentState(); return s != null && s.player == player ? s.arm : null;
    }

    /**
     * True while drinking a bottle or milk, or for stew once its local time reaches 96.
     */
    public static boolean bendsArms(Player player) {
        State s = currentState(); if (!(s != null && s.player == player)) return false;
        float local = StewUse.isStew(s.stack) ? s.elapsed -
                (player.getUsedItemHand() == InteractionHand.MAIN_HAND ? StewUse.TRANSFER : 0) : -1;
        return BottleUse.isDrink(s.stack) || s.stack.is(Items.MILK_BUCKET)
                || StewUse.isStew(s.stack) && local >= 96;
    }

    /**
     * True when the food layer draws this stack instead of the normal held item: either the idle
     * vessel in its own hand's context, with bottles excluded, or the stack currently being
     * animated.
     */
    public static boolean layerOwns(ItemStack stack, ItemDisplayContext context) {
        Player p = IDLE_VESSEL.get();
        if (p != null) { InteractionHand h = idleVesselHand(p); if (h != null) {
            HumanoidArm a = h == InteractionHand.MAIN_HAND ? p.getMainArm() : p.getMainArm().getOpposite();
            if (!BottleUse.isDrink(stack) && ItemStack.isSameItemSameComponents(stack, p.getItemInHand(h)) &&
                    (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND && a == HumanoidArm.RIGHT ||
                     context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND && a == HumanoidArm.LEFT)) return true; } }
        return state(stack, context) != null;
    }

    /**
     * Moves two-handed foods toward the body's middle and slightly forward; single-hand foods and
     * other contexts are left unchanged.
     */
    public static void centerTwoHanded(PoseStack pose, ItemStack stack,
                                       ItemDisplayContext context) {
        State s = state(stack, context); if (s == null) return;
        boolean two = BreadUse.isBread(stack) || stack.is(Items.PUMPKIN_PIE)
                || stack.is(Items.MELON_SLICE) || FishUse.isFish(stack)
                || BerryUse.isBerry(stack) || StewUse.isStew(stack) || stack.is(Items.MILK_BUCKET)
                || stack.getItem() instanceof CanItem;
        if (!two) return;
        // Bread, fish and pumpkin pie shift 0.18, melon 0.15, and berries, stew, milk and cans
        // 0.12; a right arm shifts toward negative x.
        float offset = BreadUse.isBread(stack) || FishUse.isFish(stack) ? .18F : stack.is(Items.PUMPKIN_PIE)
                ? .18F : stack.is(Items.MELON_SLICE) ? .15F : .12F;
        pose.translate((s.arm == HumanoidArm.RIGHT ? -1 : 1) * offset, 0, .12F);
    }

    // Drops the stored render state once the player is no longer using the same item in the same arm
    private static State currentState() {
        State s = RENDERING.get(); if (s == null) return null;
        Player p = s.player;
        HumanoidArm arm = p.getUsedItemHand() == InteractionHand.MAIN_HAND
                ? p.getMainArm() : p.getMainArm().getOpposite();
        // The snapshot is stale once the player stops using, switches hands or items, or the
        // stack's components change.
        if (!p.isUsingItem() || p.getUseItem().isEmpty() || arm != s.arm ||
                !ItemStack.isSameItemSameComponents(p.getUseItem(), s.stack)) {
            IDLE_VESSEL.remove(); RENDERING.remove(); return null; }
        return s;
    }

    /**
     * Matches only the same item and components in the third-person context of the arm that is
     * eating.
     */
    private static State state(ItemStack stack, ItemDisplayContext context) {
        State s = currentState(); if (s == null || !ItemStack.isSameItemSameComponents(stack, s.stack)) return null;
        return context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND && s.arm == HumanoidArm.RIGHT
                        || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND && s.arm == HumanoidArm.LEFT
                ? s : null;
    }

    /**
     * Undoes the arm hiding from apply once the player is drawn, and clears the thread-local state
     * so items drawn outside player rendering are not treated as animated.
     */
    @SubscribeEvent public static void rendered(RenderPlayerEvent.Post event) {
        if (event.getRenderer().getModel() instanceof PlayerModel<?> model) {
            model.rightArm.visible = true; model.leftArm.visible = true;
            model.rightSleeve.visible = true; model.leftSleeve.visible = true; }
        IDLE_VESSEL.remove(); RENDERING.remove();
    }
}
