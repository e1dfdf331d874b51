/*
 * Draws animated food props and re-posed arms for third-person players while a custom eating
 * animation runs, and shows idle vessels and cooked-food effects otherwise. render picks an
 * animation time and arm, clears the per-frame scratch state, and dispatches to one food routine
 * per item kind. Each routine builds Props in model-space pixels, uses grip to bind wrists to
 * points on them and queues meshes with draw. Afterwards render either records the frame into the
 * weakly keyed RECOVERY map or, during the six ticks after use ends, replays the frozen frame and
 * uses settle to blend it into the idle hold. POCKET uses that record to ease a repeated use of
 * the same stack out from the waist, and both maps are cleared through reset and forget.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.pantry.BerryUse;
import dev.pantry.BottleUse;
import dev.pantry.BreadUse;
import dev.pantry.CanContents;
import dev.pantry.CanItem;
import dev.pantry.CrunchUse;
import dev.pantry.EatingModes;
import dev.pantry.FishUse;
import dev.pantry.KelpUse;
import dev.pantry.MelonUse;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One layer instance serves every player it renders, so all of its non-static fields are per-frame
 * scratch state; render clears or overwrites them before any food routine runs, and those routines
 * are only valid inside that call.
 */
public final class ThirdPersonFoodLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** Standard and slim third-person player skins use different arm widths. */
    private record ArmParts(
            ModelPart rightUpper, ModelPart rightLower, ModelPart leftUpper, ModelPart leftLower,
            ModelPart rightUpperSleeve, ModelPart rightLowerSleeve,
            ModelPart leftUpperSleeve, ModelPart leftLowerSleeve
    ) {}

    /**
     * Both arm mesh sets are baked once at class load by makeArms and shared by every player;
     * renderArm chooses between them by the player's skin model.
     */
    private static final ArmParts NORMAL = makeArms(false);
    private static final ArmParts SLIM = makeArms(true);

    /** A rigid model-space transform (in pixels) for one drawn food part. */
    private static final class Prop {
        /**
         * Position of the prop's local origin in player-model pixels. Being final but mutable,
         * routines add offsets to it in place after held or grip placed it, and because the draw
         * pass reads it only at the end of render, edits made after draw() still move the mesh.
         */
        final Vector3f origin;
        /**
         * May be shared by reference: held keeps the caller's quaternion and the pie piece reuses
         * the whole pie's, so rotating one in place (as discard and settle do) turns every prop
         * holding the same object.
         */
        final Quaternionf rotation;
        /**
         * Kept non-final because settle blends it toward the idle-hold scale during recovery.
         */
        float scale;

        /**
         * Stores the given vectors without copying them; callers pass fresh vectors or copies when
         * the source must stay unchanged.
         */
        Prop(Vector3f origin, Quaternionf rotation, float scale) {
            this.origin = origin;
            this.rotation = rotation;
            this.scale = scale;
        }

        /**
         * Maps an object-space point to model pixels by scaling, then rotating, then adding the
         * origin. Example: scale 0.5, identity rotation, origin (1, 2, 3) and point (4, 0, 0) give
         * (3, 2, 3). localPoint performs the exact inverse.
         */
        Vector3f point(float x, float y, float z) {
            return new Vector3f(x, y, z).mul(scale).rotate(rotation).add(origin);
        }
    }

    /**
     * Snapshot of the last in-use frame: the tick time including the partial tick, both wrists, a
     * copy of the stack, arm, hand, animation time, a copy of the primary pose (null when there
     * was none) and the urgent clock values. For six ticks after use stops, render replays the
     * food routine at the frozen animation time and settle blends out from these values.
     */
    private record Recovery(float time, Vector3f right, Vector3f left, ItemStack stack,
                            HumanoidArm used, InteractionHand hand, float animationTime,
                            Prop pose, boolean urgent, float urgentTime,
                            float urgentDuration) { }
    /**
     * Weakly keyed so entries for players that are no longer referenced can be collected.
     * Overwritten on every in-use frame, and read by recovering, singleHandRecoveryArm, render and
     * the repeat-use detection that fills POCKET.
     */
    private static final Map<Player, Recovery> RECOVERY = new WeakHashMap<>();
    /**
     * True when only the animated arm is driven. The other arm's wrist is zeroed and never solved,
     * and its held item is drawn at the vanilla anchor.
     */
    private boolean singleArm;
    private float urgentHold;
    private boolean urgentFrame;
    /**
     * Urgent clock and total length, either taken live from UrgentUse or replayed from the
     * recovery record; both are zero when the frame is not urgent.
     */
    private float urgentClock;
    private float urgentLength;
    /**
     * The one arm that single-hand mode drives. renderInventoryItem, audit and the joint assertion
     * compare against it, and idleVessel swaps it temporarily so that both hands go through the
     * vanilla anchor path.
     */
    private HumanoidArm animatedArm;

    /**
     * Drops recovery and pocket state for every player at once.
     */
    static void reset() {
        RECOVERY.clear();
        POCKET.clear();
    }

    /**
     * Drops one player's recovery and pocket state. Called whenever custom eating is off, so a
     * later switch back starts without stale blends.
     */
    static void forget(Player player) {
        RECOVERY.remove(player);
        POCKET.remove(player);
    }

    /**
     * Reports whether the player is inside the six-tick blend after a use. Example: recorded at
     * tick 100.5, queried at tick 104 with partial 0.5 gives age 4, so the result is true if no
     * item is in use; at age 6 the entry is removed and the result is false.
     */
    public static boolean recovering(Player player, float partial) {
        if (!EatingModes.custom(player)) {
            forget(player);
            return false;
        }
        Recovery r = RECOVERY.get(player);
        // A missing record maps to -1 so it fails the age test below. A recorded time ahead of the
        // current tick also yields a negative age and removes the entry.
        float age = r == null ? -1f : player.tickCount + partial - r.time;
        if (age < 0f || age >= 6f) {
            RECOVERY.remove(player);
            return false;
        }
        // The entry is kept while an item is in use, because render is then animating the live use
        // rather than recovering.
        return !player.isUsingItem();
    }

    /** The arm that held a single-hand item during recovery, or null. */
    public static HumanoidArm singleHandRecoveryArm(Player player) {
        // Mirrors the singleArm test in render, using the stored stack and urgent flag, so callers
        // outside the layer can tell which single arm is still being blended.
        Recovery r = RECOVERY.get(player);
        return r != null && (ThirdPersonAnimations.usesSingleHand(r.stack)
                || r.urgent && ThirdPersonAnimations.urgentSingleHand(r.stack)) ? r.used : null;
    }

    /**
     * start is the player tick at which the repeated use's animation time was zero, and wrist is
     * where the used hand stood in its recovery blend at that moment; pocket() eases the hand and
     * props out from there.
     */
    private record Pocket(float start, Vector3f wrist) {}
    private static final Map<Player, Pocket> POCKET = new WeakHashMap<>();

    /**
     * Registers with the player renderer; this class does no setup of its own beyond the static
     * arm meshes.
     */
    public ThirdPersonFoodLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * Pairs a prop with a mesh callback. Callbacks capture the pose stack and buffers and run
     * during render's draw pass under the prop's transform, not when draw() is called.
     */
    private record Drawing(Prop prop, Runnable mesh) {}
    private final List<Drawing> drawings = new ArrayList<>();
    /**
     * Props that get a steam effect at their origin after all meshes are drawn; hidden props are
     * skipped.
     */
    private final List<Prop> steaming = new ArrayList<>();
    /**
     * Steam at a prop's own point, emitted with the steaming props, so it follows the pocket and
     * settle moves; hidden props are skipped.
     */
    private final List<Drawing> steamAt = new ArrayList<>();
    /**
     * The main prop of the frame. pocket moves it, settle blends it to the idle hold and its pose
     * is stored in Recovery. It is null when the food is consumed or discarded, and render then
     * shows the real held item during recovery instead.
     */
    private Prop primary;
    /**
     * Ticks since recovery began, zero while in use. Routines test it to show whole meshes and
     * skip bite pieces and drips during recovery, and discard adds it so a falling prop keeps
     * falling.
     */
    private float recoveryAge;
    private int discardAuditStamp = -1;
    /**
     * Props that discard has released; settle leaves them falling instead of carrying them with a
     * wrist. Identity sets are used because Prop defines no equality.
     */
    private final Set<Prop> discarded = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Props that must not be drawn. draw() checks it when queuing, and render checks again because
     * pocket and discard add props after they were queued.
     */
    private final Set<Prop> hidden = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Hand holding the animated stack, either live or replayed from recovery; carrier, vessel and
     * the stage choices compare it.
     */
    private net.minecraft.world.InteractionHand activeHand;
    /**
     * Animation time of the frame. rest() reads it, so rest gives frame-correct positions only
     * after render has set it.
     */
    private float frameTime;
    /**
     * Item id string, used only in debug output.
     */
    private String frameItem;
    private boolean frameSlim;

    /**
     * Index into wrists: right is 0, left is 1.
     */
    private static int index(HumanoidArm side) {
        return side == HumanoidArm.RIGHT ? 0 : 1;
    }

    /**
     * Model-space x direction of each side: the right arm sits at negative x in the player model.
     * So sign(side) * 5 places a point on that side of the body.
     */
    private static float sign(HumanoidArm side) {
        return side == HumanoidArm.RIGHT ? -1f : 1f;
    }

    /**
     * Every timing window below goes through this delegate; the arguments give the tick range of
     * the blend.
     */
    private static float ease(float t, float a, float b) {
        return AnimationMath.ease(t, a, b);
    }

    /**
     * Bite weight that opens over tick-9..tick-2 and closes over tick+1..tick+8 around each listed
     * tick, combining ticks by maximum rather than sum. Example: tick 20 opens over 11..18 and
     * closes over 21..28. An empty tick list returns zero.
     */
    private static float pulse(float t, int... ticks) {
        float p = 0f;
        for (int tick : ticks) {
            p = Math.max(p, ease(t, tick - 9, tick - 2) * (1f - ease(t, tick + 1, tick + 8)));
        }
        return p;
    }

    /**
     * A half turn about X plus tilt, then yaw about the rotated Y axis, both in degrees.
     * rotation(0, 0) is therefore not identity, and every prop mesh assumes this base flip.
     */
    private static Quaternionf rotation(float tilt, float yaw) {
        return new Quaternionf()
                .rotationX((180f + tilt) * Mth.DEG_TO_RAD)
                .rotateY(yaw * Mth.DEG_TO_RAD);
    }

    /**
     * Bite target: a fixed point in head space carried through the head part's pivot and Z-Y-X
     * rotation, so contacts follow head yaw and pitch. It is recomputed on each call from the
     * current head pose.
     */
    private Vector3f mouth() {
        ModelPart h = getParentModel().head;
        return new Matrix4f().translate(h.x, h.y, h.z)
                .rotateZYX(h.zRot, h.yRot, h.xRot)
                .transformPosition(new Vector3f(0f, -1.15f, -3.8f));
    }

    /**
     * Held-food start position on the given side, lowered at frameTime 0 and raised once past 8.
     * Example for the right arm after tick 8: (-4.3, 6, -6).
     */
    private Vector3f rest(HumanoidArm side) {
        return new Vector3f(sign(side) * 5f, 9.3f, -2f).lerp(
                new Vector3f(sign(side) * 4.3f, 6f, -6f), ease(frameTime, 0f, 8f));
    }

    /**
     * Point 9.9 px down the arm in its current vanilla pose, used as the wrist target when an arm
     * is not driven and as the end of recovery blends. 9.9 lies within the 9.98 reach that joint
     * allows.
     */
    private Vector3f vanillaWrist(HumanoidArm side) {
        ModelPart a = side == HumanoidArm.RIGHT
                ? getParentModel().rightArm : getParentModel().leftArm;
        return new Matrix4f().translate(a.x, a.y, a.z).rotateZYX(a.zRot, a.yRot, a.xRot)
                .transformPosition(new Vector3f(0f, 9.9f, 0f));
    }

    /**
     * Grip point in the prop's own object space, tied to one arm.
     */
    private record Grip(HumanoidArm side, float x, float y, float z) {}
    /**
     * Grips per prop, cleared each frame. pocket, settle and discard read them to find which hand
     * holds a prop and where.
     */
    private final IdentityHashMap<Prop, List<Grip>> bindings = new IdentityHashMap<>();

    /** Feasibility may adjust prop.origin, never the object-space grip points. */
    private void grip(HumanoidArm side, Prop prop, float x, float y, float z) {
        // Repeated calls for the same prop append, so earlier grips keep being satisfied by the
        // passes below and a point can appear more than once.
        List<Grip> grips = bindings.computeIfAbsent(prop, key -> new ArrayList<>());
        grips.add(new Grip(side, x, y, z));
        // Eight passes over all grips. Each pass pulls the origin so that every grip point is at
        // most 9.85 px from its shoulder pivot. With two-hand grips a pull for one hand can push
        // the other out, hence the repeats. Example: a point 11.85 px away moves the origin 2 px
        // toward that shoulder.
        for (int pass = 0; pass < 8; pass++) {
            for (Grip g : grips) {
                ModelPart arm = g.side == HumanoidArm.RIGHT
                        ? getParentModel().rightArm : getParentModel().leftArm;
                Vector3f delta = prop.point(g.x, g.y, g.z).sub(arm.x, arm.y, arm.z);
                float distance = delta.length();
                // 9.85 stays under joint's 9.98 clamp, so the drawn wrist actually reaches the
                // grip point.
                if (distance > 9.85f) {
                    prop.origin.sub(delta.mul((distance - 9.85f) / distance));
                }
            }
        }
        // Wrists are written after correction; when several grips share a side, the last one in
        // the list wins.
        for (Grip g : grips) {
            wrists[index(g.side)].set(prop.point(g.x, g.y, g.z));
        }
    }

    /**
     * Local contact point of each prop that sits fully at the mouth. Only the sweep check in draw
     * reads it, and routines remove the entry as soon as they move the prop away from the mouth.
     */
    private final IdentityHashMap<Prop, Vector3f> mouthContacts = new IdentityHashMap<>();
    private int contactAuditTick = -1;

    /** Attach a measured local cut to the head-tracked mouth contact. */
    private Prop held(Vector3f start, Quaternionf rot, float scale,
                      Vector3f contact, float bite) {
        // Origin that puts the contact exactly on the mouth: mouth minus the scaled, rotated
        // contact. The origin then lerps from a copy of start toward it by bite, so bite 0 keeps
        // start, 1 touches the mouth and 0.5 is halfway.
        Vector3f end = mouth().sub(new Vector3f(contact).mul(scale).rotate(rot));
        Prop prop = new Prop(new Vector3f(start).lerp(end, bite), rot, scale);
        // Only near-complete bites register for the contact check, since partial bites are meant
        // to be off the mouth.
        if (bite > 0.999f) {
            mouthContacts.put(prop, new Vector3f(contact));
        }
        return prop;
    }

    private void draw(PoseStack pose, Prop prop, Runnable mesh) {
        // Debug sweep enabled by the pantry.thirdPersonSweep system property. It reports contacts
        // that drift more than 0.35 px from the mouth, at most once per whole animation tick.
        if (Boolean.getBoolean("pantry.thirdPersonSweep")
                && mouthContacts.containsKey(prop)) {
            Vector3f c = mouthContacts.get(prop);
            float error = prop.point(c.x, c.y, c.z).distance(mouth());
            if (error > 0.35f && contactAuditTick != (int) frameTime) {
                contactAuditTick = (int) frameTime;
                System.out.println("THIRD_PERSON_CONTACT_ERROR item=" + frameItem
                        + " t=" + frameTime + " error=" + error);
            }
        }
        // Queues the mesh unless the prop is already hidden; the same check is repeated at draw
        // time.
        if (!hidden.contains(prop)) {
            drawings.add(new Drawing(prop, mesh));
        }
    }

    /**
     * For meshes authored in block units. The draw pass scales by prop.scale/16, and multiplying
     * by 16 here makes one mesh unit equal prop.scale blocks.
     */
    private static void unitMesh(PoseStack pose, Runnable mesh) {
        pose.pushPose();
        pose.scale(16f, 16f, 16f);
        mesh.run();
        pose.popPose();
    }

    /**
     * Per-player entry point. It chooses between idle, in-use and recovery frames, dispatches to
     * the food routine, records or settles state, then draws props, steam, held items and finally
     * the arms, which read the wrists the routines produced.
     */
    @Override
    public void render(
            PoseStack pose, MultiBufferSource source, int light, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch
    ) {
        // With custom eating off, nothing is drawn here and both maps are cleared for this player.
        if (!EatingModes.custom(player)) {
            forget(player);
            return;
        }

        // Wraps the frame's buffer source once; every mesh callback below submits through it.
        PantryBuffers buffers = new PantryBuffers(source);
        frameSlim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        // A negative time or a null arm means no animation is active this frame.
        float t = ThirdPersonAnimations.renderTime(player);
        HumanoidArm used = ThirdPersonAnimations.renderArm(player);
        boolean returning = t < 0f || used == null;
        Recovery recovery = RECOVERY.get(player);
        // Outside the six-tick recovery window only idle effects are drawn: held vessels and steam
        // or warmth over cooked food.
        if (returning && !recovering(player, partialTick)) {
            idleVessel(pose, buffers, light, player, partialTick);
            cookedIdle(pose, buffers, light, player, player.tickCount + partialTick);
            return;
        }
        // recovering returned true, so a record is guaranteed here. The frozen time, arm and hand
        // are replayed so the routine rebuilds the last in-use pose.
        if (returning) {
            t = recovery.animationTime;
            used = recovery.used;
            activeHand = recovery.hand;
        } else {
            activeHand = player.getUsedItemHand();
        }
        // Time since the recorded frame, clamped so it never goes negative.
        recoveryAge = returning
                ? Math.max(0f, player.tickCount + partialTick - recovery.time) : 0f;
        // Scratch state reset. It must come before the food routine because grip, held, draw and
        // discard only append to these collections.
        discarded.clear();
        hidden.clear();
        this.frameTime = t;
        steaming.clear();
        steamAt.clear();
        bindings.clear();
        mouthContacts.clear();
        drawings.clear();
        primary = null;
        // Recovery replays the stored urgent state so an urgent animation does not switch to the
        // normal timeline while blending out.
        urgentFrame = returning ? recovery.urgent : UrgentUse.active(player);
        urgentClock = returning ? recovery.urgentTime
                : urgentFrame ? UrgentUse.real(player, partialTick) : 0f;
        urgentLength = returning ? recovery.urgentDuration
                : urgentFrame ? UrgentUse.total(player) : 0f;
        net.minecraft.world.item.ItemStack stack =
                returning ? recovery.stack : player.getUseItem();
        // Returns before arms or items are drawn and without updating RECOVERY, so the vanilla
        // model parts stay as they are.
        if (stack.isEmpty() || !ThirdPersonAnimations.animated(stack)) return;
        frameItem = stack.getItem().toString();
        // Single-hand mode is decided per stack; urgent use can force it for items that otherwise
        // use two hands.
        singleArm = ThirdPersonAnimations.usesSingleHand(stack)
                || urgentFrame && ThirdPersonAnimations.urgentSingleHand(stack);
        animatedArm = used;
        // The undriven wrist is zeroed; nothing in single-arm mode solves or draws that arm.
        if (singleArm) {
            wrists[index(used)].set(vanillaWrist(used));
            wrists[index(used.getOpposite())].zero();
        } else {
            wrists[0].set(vanillaWrist(HumanoidArm.RIGHT));
            wrists[1].set(vanillaWrist(HumanoidArm.LEFT));
        }

        // The first matching test wins, so a stack that satisfies several of these checks gets the
        // earliest routine in this chain.
        if (PoultryUse.isPoultry(stack)) {
            poultry(pose, buffers, light, player, stack, used, t);
        } else if (KelpUse.isKelp(stack)) {
            kelp(pose, buffers, light, player, stack, used, t);
        } else if (RawMeatUse.isMeat(stack)) {
            rawMeat(pose, buffers, light, stack, used, t);
        } else if (BreadUse.isBread(stack)) {
            bread(pose, buffers, light, used, t);
        } else if (stack.is(Items.PUMPKIN_PIE)) {
            pie(pose, buffers, light, player, used, t);
        } else if (BerryUse.isBerry(stack)) {
            berries(pose, buffers, light, player, stack, used, t);
        } else if (BottleUse.isDrink(stack)) {
            bottle(pose, buffers, light, stack, used, t);
        } else if (stack.is(Items.MILK_BUCKET)) {
            vessel(pose, buffers, light, player, stack, used, t, true);
        } else if (StewUse.isStew(stack)) {
            vessel(pose, buffers, light, player, stack, used, t, false);
        } else if (stack.getItem() instanceof CanItem) {
            can(pose, buffers, light, stack, used, t);
        } else if (FishUse.isFish(stack) || stack.is(Items.MELON_SLICE)) {
            twoFood(pose, buffers, light, stack, used, t);
        } else {
            single(pose, buffers, light, player, stack, used, t);
        }
        // Repeat-use detection. RECOVERY is rewritten every in-use frame, so recovery.time is
        // about one frame old; the t + 2 < animationTime test therefore fires only on the frame
        // where a new use of the same stack in the same hand restarts the timeline.
        if (!returning) {
            float now = player.tickCount + partialTick;
            if (recovery != null && now - recovery.time < 12f
                    && t + 2f < recovery.animationTime
                    && net.minecraft.world.item.ItemStack.isSameItemSameComponents(
                            stack, recovery.stack)
                    && activeHand == recovery.hand) {
                // Where the hand stood in the old recovery blend at this moment: the recorded
                // wrist eased toward the vanilla wrist over six ticks of elapsed time.
                Vector3f previous = new Vector3f(
                        used == HumanoidArm.RIGHT ? recovery.right : recovery.left)
                        .lerp(vanillaWrist(used), ease(now - recovery.time, 0f, 6f));
                // Example: recorded at tick 100 with t 40, and a new use at tick 103 with t 0,
                // gives start 103.
                POCKET.put(player, new Pocket(now - t, previous));
                if (Boolean.getBoolean("pantry.thirdPersonPocketTest")) {
                    System.out.println("THIRD_PERSON_POCKET_START " + frameItem
                            + " " + activeHand);
                }
            }
            Pocket pocket = POCKET.get(player);
            // The pocket applies only while now - t stays within 2 ticks of the stored start (the
            // same use), during its first 10 ticks and outside urgent use.
            if (!UrgentUse.active(player) && pocket != null && Math.abs(now - t - pocket.start) < 2f && t < 10f) {
                pocket(used, t, pocket);
            }
        }

        // Zero while in use; during recovery it is the eased 0..6-tick blend that drives settle
        // and the held-item anchors.
        float recoveryWeight = returning
                ? ease(player.tickCount + partialTick - recovery.time, 0f, 6f) : 0f;
        if (returning) {
            settle(player, stack, used, recovery, recoveryWeight);
        } else {
            // Records the finished in-use frame with copies of both wrists, the stack and the
            // primary pose, so later edits to the live objects cannot change the snapshot.
            RECOVERY.put(player, new Recovery(player.tickCount + partialTick,
                    new Vector3f(wrists[0]), new Vector3f(wrists[1]), stack.copy(),
                    used, activeHand, t,
                    primary == null ? null : new Prop(new Vector3f(primary.origin),
                    new Quaternionf(primary.rotation), primary.scale),
                    urgentFrame, urgentClock, urgentLength));
        }
        // Props are positioned in pixels and the pose stack works in blocks, hence the division by
        // 16 on translation and scale.
        for (Drawing drawing : drawings) {
            Prop prop = drawing.prop;
            if (hidden.contains(prop)) continue;
            pose.pushPose();
            pose.translate(prop.origin.x / 16f, prop.origin.y / 16f, prop.origin.z / 16f);
            pose.mulPose(prop.rotation);
            pose.scale(prop.scale / 16f, prop.scale / 16f, prop.scale / 16f);
            drawing.mesh.run();
            pose.popPose();
        }
        // Steam starts a little below and in front of each steaming prop's origin.
        for (Prop prop : steaming) {
            if (!hidden.contains(prop)) {
                PantryClient.rawMeatRenderer().steam(pose, buffers, light,
                        prop.point(0f, 0f, 0f).add(0f, -0.8f, -1.2f),
                        player.tickCount + partialTick, true);
            }
        }
        for (Drawing steam : steamAt) {
            if (!hidden.contains(steam.prop)) steam.mesh.run();
        }
        // The other hand's item follows the solved wrist, or the vanilla anchor in single-arm
        // mode.
        renderInventoryItem(pose, buffers, light, player, used.getOpposite(),
                recoveryWeight);
        // Once the animated food is gone, the used hand's real item is shown during recovery,
        // unless that hand now holds the same item with a lower count, which the checks below
        // treat as the next serving.
        if (returning && primary == null) {
            net.minecraft.world.item.ItemStack next =
                    player.getItemInHand(recovery.hand);
            boolean nextServing = net.minecraft.world.item.ItemStack
                    .isSameItemSameComponents(next, recovery.stack)
                    && next.getCount() < recovery.stack.getCount();
            if (!nextServing) {
                renderInventoryItem(pose, buffers, light, player, used, recoveryWeight);
            }
        }
        // Debug reach check, once per tick, enabled by the same sweep property.
        if (Boolean.getBoolean("pantry.thirdPersonSweep")) {
            audit(player, stack, t);
        }
        // Arms are drawn last, from the wrists that the routine, pocket or settle left behind.
        if (singleArm) {
            renderArm(pose, buffers, light, player, used, wrists[index(used)]);
        } else {
            renderArm(pose, buffers, light, player, HumanoidArm.RIGHT, wrists[0]);
            renderArm(pose, buffers, light, player, HumanoidArm.LEFT, wrists[1]);
        }
    }

    /** Moves the props from the waist toward their animated pose at the start of a repeat use. */
    private void pocket(HumanoidArm used, float t, Pocket entry) {
        // Without a primary prop there is nothing to carry out of the waist.
        if (primary == null) return;
        Vector3f waist = new Vector3f(sign(used) * 5.2f, 11.2f, 0.5f);
        // The local point carried to the waist is the used hand's grip when one exists, otherwise
        // the wrist's current position in the prop's space.
        List<Grip> grips = bindings.getOrDefault(primary, List.of());
        Vector3f local = localPoint(primary, wrists[index(used)]);
        for (Grip g : grips) {
            if (g.side == used) {
                local.set(g.x, g.y, g.z);
                break;
            }
        }
        // Origin that would place that point at the waist.
        Vector3f atWaist = new Vector3f(waist).sub(
                new Vector3f(local).mul(primary.scale).rotate(primary.rotation));
        // Offset from the animated origin to the waist pose, eased out over ticks 3..10; it equals
        // (atWaist - origin) times one minus the ease.
        Vector3f delta = atWaist.lerp(primary.origin, ease(t, 3f, 10f)).sub(primary.origin);
        Set<Prop> moved = Collections.newSetFromMap(new IdentityHashMap<>());
        moved.add(primary);
        for (Drawing d : drawings) moved.add(d.prop);
        // Every drawn prop moves rigidly with the primary, and all of them stay hidden for the
        // first three ticks.
        for (Prop prop : moved) {
            prop.origin.add(delta);
            if (t < 3f) hidden.add(prop);
        }
        wrists[index(used)].add(delta);
        // During the hidden first three ticks the wrist travels from the recorded recovery
        // position to the waist, and the props are shifted so the grip stays on that wrist.
        if (t < 3f) {
            wrists[index(used)].set(entry.wrist).lerp(waist, ease(t, 0f, 3f));
            Vector3f hiddenAnchor = new Vector3f(wrists[index(used)]).sub(primary.point(local.x, local.y, local.z));
            for (Prop prop : moved) prop.origin.add(hiddenAnchor);
        }
        if (singleArm) return;
        HumanoidArm other = used.getOpposite();
        Vector3f target = new Vector3f(wrists[index(other)]);
        // If the other hand holds any prop it follows the same offset; otherwise it returns to its
        // vanilla wrist.
        boolean supporting = bindings.values().stream().flatMap(Collection::stream)
                .anyMatch(g -> g.side == other);
        if (supporting) target.add(delta);
        wrists[index(other)].set(vanillaWrist(other)).lerp(target, ease(t, 5f, 10f));
        // Projecting through joint keeps the blended target within the arm's reach.
        wrists[index(other)].set(joint(other, wrists[index(other)]).wrist);
    }

    private void discard(Prop prop, float time, float begin, float release, HumanoidArm... hands) {
        // Before begin the prop is left untouched.
        if (time < begin) return;
        float swing = ease(time, begin, release);
        // Lift-and-toss nudge scaled by the swing ease, mirrored for the first listed hand; the
        // holding wrists move with it.
        Vector3f nudge = new Vector3f(sign(hands[0]) * 0.6f, 3f, -1f).mul(swing);
        prop.origin.add(nudge);
        for (HumanoidArm hand : hands) wrists[index(hand)].add(nudge);
        List<Grip> attached = List.copyOf(bindings.getOrDefault(prop, List.of()));
        // Re-apply the grips so the hands follow the nudged prop.
        bindings.remove(prop);
        for (Grip g : attached) grip(g.side, prop, g.x, g.y, g.z);
        // Up to release the prop stays held; past it the prop falls freely.
        if (time < release) return;
        // Adding recoveryAge keeps the fall going while recovery replays the frozen animation
        // time.
        float fall = time - release + recoveryAge;
        for (HumanoidArm hand : hands) {
            wrists[index(hand)].lerp(vanillaWrist(hand), ease(fall, 0f, 7f));
        }
        // Ballistic drop with positive y downward in model space. Example: fall 2 adds 2 + 0.3 * 4
        // = 3.2 px down, plus a sideways drift and a backward drift.
        prop.origin.add(sign(hands[0]) * 0.13f * fall, fall + 0.30f * fall * fall, -0.30f * fall);
        prop.rotation.rotateX(fall * 0.11f).rotateZ(sign(hands[0]) * fall * 0.07f);
        // Debug check enabled by the pantry.thirdPersonDiscardTest property: between 2 and 3 ticks
        // of falling, no grip point may still sit within 0.5 px of its wrist.
        if (Boolean.getBoolean("pantry.thirdPersonDiscardTest") && fall >= 2f && fall < 3f) {
            for (Grip g : attached) {
                if (prop.point(g.x, g.y, g.z).distance(wrists[index(g.side)]) < 0.5f) {
                    throw new IllegalStateException("Discard still attached to hand: " + frameItem);
                }
            }
            int stamp = (int) (frameTime + recoveryAge);
            if (discardAuditStamp != stamp) {
                discardAuditStamp = stamp;
                System.out.println("THIRD_PERSON_DISCARD_FREE item=" + frameItem + " fall=" + fall);
            }
        }
        // Released props lose their grips and mouth contact, so pocket and settle ignore them, and
        // they are marked so settle does not carry them with a wrist.
        bindings.remove(prop);
        mouthContacts.remove(prop);
        discarded.add(prop);
        // Clearing primary makes recovery show the real held item instead of the fallen prop.
        if (primary == prop) {
            primary = null;
        }
        // Hidden once it has fallen for 12 ticks.
        if (fall >= 12f) hidden.add(prop);
    }

    /**
     * Mirrors a poultry point across x for left-handed players; flip is ±1.
     */
    private static Vector3f poultryLocal(Vector3f v, float flip) {
        return new Vector3f(v.x * flip, v.y, v.z);
    }

    private Prop poultryBody(AbstractClientPlayer player, ItemStack stack,
                             HumanoidArm used, HumanoidArm dominant, float t) {
        // Poultry meshes are authored for a right-handed hold, so left-handed players get mirrored
        // points and rotations.
        float flip = dominant == HumanoidArm.LEFT ? -1f : 1f;
        // The body's side slides from the using arm to the non-dominant side over ticks 0..12,
        // then to the dominant side over 50..62.
        float side = Mth.lerp(ease(t, 0f, 12f), sign(used), sign(dominant.getOpposite()));
        side = Mth.lerp(ease(t, 50f, 62f), side, sign(dominant));
        Vector3f at = new Vector3f(side * 0.8f, PoultryMotion.chicken(stack) ? 6f : 7f, -7.5f)
                .lerp(new Vector3f(0f, 6f, -6f), ease(t, 102f, 112f));
        Quaternionf q = PoultryMotion.rotation(t, true);
        // Mirroring a rotation across x negates its y and z components.
        if (flip < 0f) q.set(q.x, -q.y, -q.z, q.w);
        // During the first 12 ticks the body blends out of the idle hold pose (turned a half turn
        // for left-handers) into the authored path.
        if (t < 12f) {
            Prop idle = idleProp(player, stack, used);
            if (flip < 0f) idle.rotation.rotateY(Mth.PI);
            at.set(idle.origin).lerp(new Vector3f(sign(dominant.getOpposite()) * 0.8f,
                    PoultryMotion.chicken(stack) ? 6f : 7f, -7.5f), ease(t, 0f, 12f));
            Quaternionf end = PoultryMotion.rotation(24f, true);
            if (flip < 0f) end.set(end.x, -end.y, -end.z, end.w);
            q.set(idle.rotation).slerp(end, ease(t, 0f, 12f));
        }
        // Straining rocks the body about Z and shifts it sideways, with the direction flipping at
        // tick 50.
        float force = PoultryTimeline.strain(t);
        q.premul(new Quaternionf().rotationZ(sign(dominant)
                * (t < 50f ? -1 : 1) * 0.14f * force));
        at.x += sign(dominant) * (t < 50f ? -1 : 1) * 0.20f * force;
        float bite = PoultryTimeline.bodyBite(t);
        ModelPart h = getParentModel().head;
        // While biting, the body turns toward the head's orientation, so the bite face tracks head
        // motion.
        q.slerp(new Quaternionf().rotationZYX(h.zRot, h.yRot, h.xRot).mul(q), bite);
        // Contact 2 is used before tick 132 and contact 3 after.
        return held(at, q, PoultryMotion.thirdScale(stack),
                poultryLocal(PoultryMotion.contact(stack, t < 132f ? 2 : 3), flip), bite);
    }

    /**
     * Drumstick-style eating: an urgent two-hand tear, or a long authored timeline with the body
     * held in phases and two legs torn off, eaten and tossed.
     */
    private void poultry(PoseStack pose, PantryBuffers buffers, int light, AbstractClientPlayer player,
                         ItemStack stack, HumanoidArm used, float t) {
        if (urgentFrame) {
            float r = urgentClock;
            float flip = sign(player.getMainArm());
            float scale = PoultryMotion.thirdScale(stack);
            HumanoidArm hold = player.getMainArm();
            HumanoidArm pick = hold.getOpposite();
            // Straining peaks around urgent tick 8, rising over 5..8 and releasing over 8..12.
            float strain = ease(r, 5f, 8f) * (1f - ease(r, 8f, 12f));
            Quaternionf q = rotation(PoultryMotion.chicken(stack) ? -7f : 9f, 0f)
                    .rotateZ(-flip * 0.13f * strain);
            Vector3f start = rest(used).lerp(new Vector3f(sign(hold) * 1.8f, 5.8f, -5.5f),
                    ease(r, 0f, 5f)).add(sign(hold) * 0.4f * strain, 0f, 0.4f * strain);
            Prop prop = new Prop(start, q, scale);
            primary = prop;
            Vector3f leg = PoultryMotion.fastLegGrip();
            leg.x *= flip; leg.z *= flip;
            // The main-arm hand holds the leg grip; its wrist is eased in from vanilla over the
            // first 5 ticks.
            grip(hold, prop, leg.x, leg.y, leg.z);
            wrists[index(hold)].set(vanillaWrist(hold)).lerp(prop.point(leg.x, leg.y, leg.z),
                    ease(r, 0f, 5f));
            Vector3f center = PoultryMotion.fastCenter(stack);
            center.x *= flip;
            float pull = PoultryMotion.fastPull(r);
            float eat = PoultryMotion.fastEat(r);
            // The torn piece is pulled toward the picking side and down, then carried to the mouth
            // by the eat weight.
            Vector3f anchor = prop.point(center.x, center.y, center.z)
                    .add(sign(pick) * 2f * pull, -0.9f * pull, -0.8f * pull)
                    .lerp(mouth(), eat);
            Quaternionf pieceQ = new Quaternionf(q).rotateZ(sign(pick) * 0.28f * pull);
            // The piece shrinks by up to 30 percent over urgent ticks 12..17.
            float gatheredScale = scale * (1f - 0.30f * ease(r, 12f, 17f));
            Prop piece = new Prop(new Vector3f(anchor).sub(
                    new Vector3f(center).mul(gatheredScale).rotate(pieceQ)), pieceQ, gatheredScale);
            Vector3f head = PoultryMotion.fastHeadGrip();
            head.x *= flip; head.z *= flip;
            Vector3f pulling = piece.point(head.x, head.y, head.z);
            wrists[index(pick)].set(vanillaWrist(pick)).lerp(pulling, ease(r, 0f, 5f))
                    .lerp(rest(pick), ease(r, 21f, 28f));
            // During recovery with the same stack still in hand, the whole mesh is shown and the
            // body is not discarded, because the next serving is ready.
            boolean restore = recoveryAge > 0f
                    && net.minecraft.world.item.ItemStack.isSameItemSameComponents(
                            player.getItemInHand(activeHand), stack);
            if (!restore) discard(prop, r, 20f, 22f, hold);
            int fastStage = restore ? 0 : PoultryMotion.fastStage(r);
            draw(pose, prop, () -> {
                pose.pushPose();
                pose.scale(flip, 1f, 1f);
                PantryClient.rawMeatRenderer().draw(PoultryMotion.key(stack)
                        + (fastStage == 0 ? "_0" : "_fast_rest_" + fastStage), pose, buffers, light);
                pose.popPose();
            });
            // The separate piece is drawn only while in use and before urgent tick 20.
            if (recoveryAge == 0f && fastStage > 0 && r < 20f) {
                draw(pose, piece, () -> {
                    pose.pushPose();
                    pose.scale(flip, 1f, 1f);
                    PantryClient.rawMeatRenderer().draw(PoultryMotion.key(stack)
                            + "_fast_piece_" + fastStage, pose, buffers, light);
                    pose.popPose();
                });
            }
            return;
        }
        // From here on t is the authored poultry time, not the raw use time.
        t = PoultryTimeline.authoredTime(t);
        HumanoidArm dominant = player.getMainArm();
        HumanoidArm other = dominant.getOpposite();
        float flip = dominant == HumanoidArm.LEFT ? -1f : 1f;
        Prop body = poultryBody(player, stack, used, dominant, t);
        primary = body;

        Vector3f g0 = poultryLocal(PoultryMotion.legGrip(0), flip);
        Vector3f g1 = poultryLocal(PoultryMotion.legGrip(1), flip);
        // Phase one (before 50): the non-dominant hand holds a leg, and the dominant hand passes
        // the body over and then reaches for the other leg over ticks 16..22.
        if (t < 50f) {
            if (t >= 12f) grip(other, body, g1.x, g1.y, g1.z);
            wrists[index(other)].set(vanillaWrist(other)).lerp(body.point(
                    g1.x, g1.y, g1.z), used == other ? 1f : ease(t, 0f, 12f));
            if (t < 12f) wrists[index(other)].set(joint(other, wrists[index(other)]).wrist);
            if (t < 24f) {
                if (t < 12f && used == dominant) grip(dominant, body, 0f, 0.5f, 0f);
                Vector3f start = used == dominant ? body.point(0f, 0.5f, 0f) : vanillaWrist(dominant);
                wrists[index(dominant)].set(start).lerp(vanillaWrist(dominant), ease(t, 0f, 12f))
                        .lerp(body.point(g0.x, g0.y, g0.z), ease(t, 16f, 22f));
            }
        } else if (t < 102f) {
            if (t >= 62f) grip(dominant, body, 0f, 0.5f, 0f);
            wrists[index(dominant)].set(vanillaWrist(dominant))
                    .lerp(body.point(0f, 0.5f, 0f), ease(t, 50f, 62f));
            if (t < 74f) {
                wrists[index(other)].set(body.point(g1.x, g1.y, g1.z))
                        .lerp(vanillaWrist(other), ease(t, 58f, 64f))
                        .lerp(body.point(g1.x, g1.y, g1.z), ease(t, 66f, 72f));
            }
        } else {
            grip(dominant, body, -5.5f * flip, 0.5f, 0f);
            if (t >= 112f) grip(other, body, 3.5f * flip, 0.5f, 0f);
            wrists[index(dominant)].set(body.point(0f, 0.5f, 0f))
                    .lerp(body.point(-5.5f * flip, 0.5f, 0f), ease(t, 102f, 112f));
            wrists[index(other)].set(vanillaWrist(other))
                    .lerp(body.point(3.5f * flip, 0.5f, 0f), ease(t, 102f, 112f));
            discard(body, t, 162f, 166f, dominant, other);
        }
        // Stage 0 (whole) during recovery when the same stack is still held; otherwise it comes
        // from the poultry timeline.
        int stage = recoveryAge > 0f && net.minecraft.world.item.ItemStack.isSameItemSameComponents(
                player.getItemInHand(activeHand), stack) ? 0 : PoultryUse.stage(t);
        if (stage < 4 && PoultryUse.isCooked(stack)) steaming.add(body);
        draw(pose, body, () -> {
            pose.pushPose();
            pose.scale(flip, 1f, 1f);
            PantryClient.rawMeatRenderer().draw(PoultryMotion.key(stack) + "_" + stage,
                    pose, buffers, light);
            pose.popPose();
        });
        // Legs, bones and drips appear only while in use.
        if (recoveryAge > 0f) return;
        for (int i = 0; i < 2; i++) {
            int a = PoultryTimeline.TEAR[i];
            int eat = PoultryTimeline.EAT[i];
            int release = PoultryTimeline.THROW[i];
            // Each leg exists from its tear tick until 14 ticks after its throw tick.
            if (t < a || t >= release + 14) continue;
            HumanoidArm eater = i == 0 ? dominant : other;
            // The leg starts from the body pose at its tear tick, so it separates from where it
            // was attached.
            Prop base = poultryBody(player, stack, used, dominant, a);
            // Time is frozen at release so the leg pose stops changing while discard drops it.
            float time = Math.min(t, release);
            float pull = ease(time, a, a + 6);
            float bite = ease(time, eat - 8, eat);
            Quaternionf q = new Quaternionf(base.rotation).rotateZ(sign(eater) * 0.35f * pull);
            // Eating orientation: a quarter turn about Y after a half turn about Z, mirrored for
            // left-handers, then carried along with the head.
            Quaternionf eating = new Quaternionf().rotationY(Mth.HALF_PI)
                    .premul(new Quaternionf().rotationZ(Mth.PI));
            if (flip < 0f) eating.set(eating.x, -eating.y, -eating.z, eating.w);
            ModelPart h = getParentModel().head;
            eating.premul(new Quaternionf().rotationZYX(h.zRot, h.yRot, h.xRot));
            q.slerp(eating, bite);
            Vector3f target = new Vector3f(sign(eater) * 3.6f, 7f, -3.8f);
            Vector3f at = new Vector3f(base.origin).lerp(target, pull);
            Vector3f contact = poultryLocal(PoultryMotion.contact(stack, i), flip);
            Prop leg = held(at, q, PoultryMotion.thirdScale(stack), contact, bite);
            // After the bite the leg retreats to the hand target over 5 ticks and leaves the mouth
            // contact check.
            float retreat = ease(time, eat, eat + 5);
            if (retreat > 0f) mouthContacts.remove(leg);
            leg.origin.lerp(target, retreat);
            Vector3f grip = poultryLocal(PoultryMotion.legGrip(i), flip);
            grip(eater, leg, grip.x, grip.y, grip.z);
            discard(leg, t, eat + 4, release, eater);
            // The mesh switches from leg to bone once the bite tick passes.
            String suffix = (t < eat ? "leg_" : "bone_") + i;
            draw(pose, leg, () -> {
                pose.pushPose();
                pose.scale(flip, 1f, 1f);
                PantryClient.rawMeatRenderer().draw(PoultryMotion.key(stack) + "_" + suffix,
                        pose, buffers, light);
                pose.popPose();
            });
            if (t < eat) {
                // Drips fall from the contact point until the leg is eaten.
                Vector3f cut = leg.point(contact.x, contact.y, contact.z);
                PantryClient.rawMeatRenderer().drips(pose, buffers, light, cut,
                        t - a + 32f, true, PoultryUse.isCooked(stack));
            }
        }
    }

    /**
     * Idle display of a vessel held in a hand: drinks are drawn at the vanilla anchor with slosh,
     * and milk or stew props get a swing-driven pose with solved arms and steam for stew.
     */
    private void idleVessel(PoseStack pose, PantryBuffers buffers, int light,
                            AbstractClientPlayer player, float partial) {
        net.minecraft.world.InteractionHand hand =
                ThirdPersonAnimations.idleVesselHand(player);
        if (hand == null) return;
        ItemStack stack = player.getItemInHand(hand);
        boolean milk = stack.is(Items.MILK_BUCKET);
        HumanoidArm used = hand == net.minecraft.world.InteractionHand.MAIN_HAND
                ? player.getMainArm() : player.getMainArm().getOpposite();
        // With singleArm true and animatedArm set to the opposite arm, renderInventoryItem takes
        // its vanilla-anchor path for the drink's own hand; swapping animatedArm back does the
        // same for the other hand.
        if (BottleUse.isDrink(stack)) {
            singleArm = true;
            animatedArm = used.getOpposite();
            LiquidSlosh.begin(player);
            // The try/finally pairs every begin with an end even when drawing throws.
            try {
                renderInventoryItem(pose, buffers, light, player, used, 0f);
            } finally {
                LiquidSlosh.end();
            }
            animatedArm = used;
            renderInventoryItem(pose, buffers, light, player, used.getOpposite(), 0f);
            return;
        }
        // Milk follows any attack swing; stew follows a swing only from its own hand.
        float swing = milk ? player.getAttackAnim(partial)
                : player.swingingArm == hand ? player.getAttackAnim(partial) : 0f;
        // thrust uses sqrt(swing) so it peaks early in the swing, at swing 0.25, while lift peaks
        // at 0.5.
        float thrust = (float) Math.sin(Math.sqrt(swing) * Math.PI);
        float lift = (float) Math.sin(swing * Math.PI);
        Prop prop = new Prop(new Vector3f(milk ? 0f : sign(used) * 4.3f,
                8f - lift * 1.4f, -7f - thrust * 2.2f),
                rotation(-lift * 12f, 0f), milk ? 0.56f : 0.62f);
        // Bindings are cleared because this path bypasses the render reset.
        bindings.clear();
        singleArm = !milk;
        animatedArm = used;
        grip(used, prop, sign(used) * (milk ? 7.2f : 7.2f), milk ? 3f : 1f, 1.2f);
        if (milk) {
            HumanoidArm other = used.getOpposite();
            grip(other, prop, sign(other) * 7.2f, 3f, 1.2f);
            // When the other hand swings a non-empty item, the second wrist lets go of the bucket
            // toward vanilla in proportion to the thrust.
            if (player.swingingArm != hand
                    && !player.getItemInHand(player.swingingArm == null
                    ? net.minecraft.world.InteractionHand.MAIN_HAND
                    : player.swingingArm).isEmpty()) {
                wrists[index(other)].lerp(vanillaWrist(other), Math.min(1f, thrust * 1.5f));
            }
        }
        // The idle vessel is drawn immediately rather than queued, since this path never reaches
        // render's draw pass.
        pose.pushPose();
        pose.translate(prop.origin.x / 16f, prop.origin.y / 16f, prop.origin.z / 16f);
        pose.mulPose(prop.rotation);
        pose.scale(prop.scale / 16f, prop.scale / 16f, prop.scale / 16f);
        if (milk) {
            LiquidSlosh.begin(player);
            try {
                PantryClient.bucketRenderer().draw(stack, pose, buffers, light,
                        1f, 0f, true);
            } finally {
                LiquidSlosh.end();
            }
        } else {
            PantryClient.stewRenderer().draw(stack, pose, buffers, light, 0f, 0f);
        }
        pose.popPose();
        if (!milk) {
            PantryClient.rawMeatRenderer().steam(pose, buffers, light,
                    prop.point(0f, 4.18f, 0f), player.tickCount + partial, true);
        }
        renderArm(pose, buffers, light, player, used, wrists[index(used)]);
        if (milk) {
            renderArm(pose, buffers, light, player, used.getOpposite(),
                    wrists[index(used.getOpposite())]);
        }
        renderInventoryItem(pose, buffers, light, player, used.getOpposite(), 0f);
    }

    /**
     * Adds steam over a held baked potato and warmth over held cooked meat or poultry, positioned
     * from the idle hold pose.
     */
    private void cookedIdle(PoseStack pose, PantryBuffers buffers, int light,
                            AbstractClientPlayer player, float time) {
        // Each side's stack is read from the main or off hand according to the player's main arm.
        for (HumanoidArm side : HumanoidArm.values()) {
            ItemStack item = side == player.getMainArm()
                    ? player.getMainHandItem() : player.getOffhandItem();
            if (item.is(Items.BAKED_POTATO)) {
                Prop prop = idleProp(player, item, side);
                PantryClient.rawMeatRenderer().steam(pose, buffers, light,
                        prop.point(0f, -2.5f, 0f), time, true);
            } else if (RawMeatUse.isCooked(item) || PoultryUse.isCooked(item)) {
                Prop prop = idleProp(player, item, side);
                Vector3f centre = prop.point(0f, 0f, 0f);
                PantryClient.rawMeatRenderer().warm(pose, buffers, light,
                        new Vector3f(centre).add(0f, -0.8f, -1.2f),
                        prop.point(2f, 2f, RawMeatUse.isMutton(item) ? 2f : 4f), time, true);
            }
        }
    }

    /**
     * Raw and cooked meat: reach to the mouth, recoil after bites, drips from cuts and torn pieces
     * held at the mouth. Urgent use replaces the timing, and mutton gets its own turn and discard.
     */
    private void rawMeat(PoseStack pose, PantryBuffers buffers, int light, ItemStack stack, HumanoidArm used, float t) {
        int bite = RawMeatUse.bite(t);
        int stage = RawMeatUse.stage(t);
        float reach = RawMeatMotion.reach(t);
        float scale = RawMeatMotion.THIRD_PERSON_SCALE;
        float flip = used == HumanoidArm.LEFT ? -1f : 1f;

        Quaternionf rot = RawMeatMotion.rotationAt(stack, t, true);
        if (urgentFrame) {
            float turn = UrgentMotion.ease(urgentClock, 12f, 16f);
            float last = UrgentMotion.ease(urgentClock, 22f, 25f);
            // Urgent reach rises on entry and falls after urgent tick 30. For non-mutton meat it
            // is replaced below by plain eases over 0..7 and 26..30.
            reach = UrgentMotion.enter(urgentClock)
                    * (1f - UrgentMotion.exit(urgentClock, 30f));
            rot = RawMeatMotion.rotation(stack, 0, true, 0f);
            if (RawMeatUse.isMutton(stack)) {
                rot.rotateX(Mth.PI * turn - Mth.HALF_PI * last);
            } else {
                reach = ease(urgentClock, 0f, 7f) * (1f - ease(urgentClock, 26f, 30f));
                rot.rotateZ(-0.18f * ease(urgentClock, 10f, 13f)
                        * (1f - ease(urgentClock, 15f, 19f)));
            }
        }
        // Mirrored for the left arm, then carried with the head rotation.
        if (flip < 0f) rot.set(rot.x, -rot.y, -rot.z, rot.w);
        ModelPart head = getParentModel().head;
        rot.premul(new Quaternionf().rotationZYX(head.zRot, head.yRot, head.xRot));

        Vector3f contact = RawMeatMotion.contact(stack, bite);
        // Urgent contact steps from point 0 to 1 around ticks 12..16 and to 2 around 22..25;
        // non-mutton meat instead goes straight from 0 to 2 over ticks 14..23.
        if (urgentFrame) {
            contact = RawMeatMotion.contact(stack, 0)
                    .lerp(RawMeatMotion.contact(stack, 1),
                            UrgentMotion.ease(urgentClock, 12f, 16f))
                    .lerp(RawMeatMotion.contact(stack, 2),
                            UrgentMotion.ease(urgentClock, 22f, 25f));
        }
        if (urgentFrame && !RawMeatUse.isMutton(stack)) {
            contact = RawMeatMotion.contact(stack, 0)
                    .lerp(RawMeatMotion.contact(stack, 2), ease(urgentClock, 14f, 23f));
        }
        contact.x *= flip;
        Prop prop = held(rest(used), rot, scale, contact, reach);
        primary = prop;
        // Recoil pushes the prop sideways, down and forward after a bite, and leaves the mouth
        // contact check.
        float recoil = urgentFrame ? UrgentMotion.chewing(urgentClock, 8f, 20f) * 0.65f
                : RawMeatMotion.recoil(t);
        if (urgentFrame && !RawMeatUse.isMutton(stack)) {
            recoil = ease(urgentClock, 10f, 13f) * (1f - ease(urgentClock, 15f, 19f));
        }
        prop.origin.add(sign(used) * 1.5f * recoil, 0.9f * recoil, -0.5f * recoil);
        if (recoil > 0f) mouthContacts.remove(prop);
        Vector3f hand = RawMeatMotion.grip(stack);
        grip(used, prop, hand.x * flip, hand.y, hand.z);
        if (RawMeatUse.isMutton(stack)) discard(prop, t, 94f, 97f, used);
        // Non-mutton meat at stage 3 or later is not drawn and clears primary, so recovery shows
        // the real item.
        if (stage >= 3 && !RawMeatUse.isMutton(stack)) primary = null;
        else draw(pose, prop, () -> {
            pose.pushPose();
            pose.scale(flip, 1f, 1f);
            PantryClient.rawMeatRenderer().draw(RawMeatMotion.key(stack) + "_"
                    + (recoveryAge > 0f && stage < 3 ? 0 : stage), pose, buffers, light);
            pose.popPose();
        });
        if (stage < 3 && RawMeatUse.isCooked(stack)) steaming.add(prop);
        // Drip timing for the second cut restarts 46 ticks later.
        if (recoveryAge == 0f && stage > 0 && stage < 3) {
            Vector3f cut = RawMeatContacts.cut(RawMeatMotion.key(stack), stage - 1);
            cut = prop.point(cut.x * flip, cut.y, cut.z);
            PantryClient.rawMeatRenderer().drips(pose, buffers, light, cut,
                    stage == 1 ? t : t - 46f, true, RawMeatUse.isCooked(stack));
        }

        // Torn mouth pieces are skipped during recovery and for urgent non-mutton meat.
        int piece = recoveryAge > 0f || urgentFrame && !RawMeatUse.isMutton(stack)
                ? -1 : RawMeatUse.mouthPiece(t);
        if (piece < 0) return;
        // The tear tick is 32 for piece 0 and 78 for piece 1; swallowing runs 58..62 or 80..82.
        float tear = piece == 0 ? 32f : 78f;
        Quaternionf q = RawMeatMotion.rotation(stack, piece, true, RawMeatMotion.twist(tear));
        if (flip < 0f) q.set(q.x, -q.y, -q.z, q.w);
        q.premul(new Quaternionf().rotationZYX(head.zRot, head.yRot, head.xRot));
        Vector3f pc = RawMeatMotion.contact(stack, piece);
        pc.x *= flip;
        Prop held = held(rest(used), q, scale, pc, 1f);
        float swallow = ease(t, piece == 0 ? 58f : 80f, piece == 0 ? 62f : 82f);
        if (swallow > 0f) mouthContacts.remove(held);
        held.origin.add(0f, 0.12f * ease(t, tear, tear + 5f), swallow * 1.4f);
        draw(pose, held, () -> {
            pose.pushPose();
            pose.scale(flip, 1f, 1f);
            PantryClient.rawMeatRenderer().draw(RawMeatMotion.key(stack) + "_piece_" + piece,
                    pose, buffers, light);
            pose.popPose();
        });
        Vector3f cut = RawMeatContacts.cut(RawMeatMotion.key(stack), piece);
        cut = held.point(cut.x * flip, cut.y, cut.z);
        if (piece == 0) {
            PantryClient.rawMeatRenderer().drips(pose, buffers, light, cut, t, true, RawMeatUse.isCooked(stack));
        }
    }

    /**
     * Crunchy foods, cookies, potatoes and tainted foods held one-handed: bites pulse toward the
     * mouth at fixed ticks while the contact point walks across the item.
     */
    private void single(
            PoseStack pose, PantryBuffers buffers, int light, AbstractClientPlayer player,
            ItemStack stack, HumanoidArm used, float t
    ) {
        if (urgentFrame && stack.is(Items.COOKIE)) {
            fastSnack(pose, buffers, light, player, used, true);
            return;
        }
        // discard keeps the unclamped time so the item can still fall after the crunch clamp at
        // 59.
        float discardTime = t;
        if (CrunchUse.isCrunch(stack)) t = Math.min(t, 59f);
        boolean cookie = stack.is(Items.COOKIE);
        boolean root = CrunchUse.isCarrot(stack);
        boolean edgeBite = cookie || PotatoUse.isPotato(stack);
        // prep delays the bite timeline for potatoes and tainted foods; local is measured from its
        // end.
        int prep = TaintedUse.isTainted(stack) ? TaintedUse.preparation(stack, player)
                : PotatoUse.isPotato(stack) ? PotatoUse.preparation(stack) : 0;
        float local = t - prep;
        int[] ticks = cookie ? SnackUse.COOKIE_BITES
                : TaintedUse.isTainted(stack) ? stack.is(Items.ROTTEN_FLESH) ? new int[]{20, 38} : new int[]{20}
                : new int[]{20, 38, 56};
        // The stage choice comes from each food's own use class.
        int stage = cookie ? SnackUse.bites(stack, t)
                : TaintedUse.isTainted(stack) ? TaintedUse.bites(stack, t, player)
                : PotatoUse.isPotato(stack) ? PotatoUse.bites(stack, t)
                : CrunchUse.bites(CrunchUse.animationTime(stack, t));
        float bite = pulse(local, ticks);
        float scale = cookie ? 0.65f : 0.7f;

        // Urgent use holds one bite blend for the whole urgent length instead of pulses.
        if (urgentFrame) bite = UrgentMotion.enter(urgentClock)
                * (1f - UrgentMotion.exit(urgentClock, urgentLength));
        boolean apple = CrunchUse.isCrunch(stack) && !root;
        // Apples turn 120 degrees over local 22..30 and again over 40..48.
        float turn = apple ? 120f * ease(local, 22f, 30f) + 120f * ease(local, 40f, 48f) : 0f;
        if (urgentFrame && apple) {
            turn = 120f * (UrgentMotion.ease(urgentClock, 9f, 13f)
                    + UrgentMotion.ease(urgentClock, 17f, 21f));
        }
        // Edge-bitten foods face sideways and turn with the head while biting, roots pitch up as
        // they are bitten, and the rest use fixed poses.
        Quaternionf rot = rotation(edgeBite ? 0f : root ? 155f * bite : 8f,
                edgeBite ? -90f : root ? 0f : apple ? 180f - turn : 90f);
        if (edgeBite) {
            ModelPart h = getParentModel().head;
            Quaternionf facing = new Quaternionf().rotationZYX(h.zRot, h.yRot, h.xRot).mul(rot);
            rot.slerp(facing, bite);
        }

        String profile = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // Contact moves from profile point 0 to 1 shortly after the first bite and to point 2
        // after the second, when there is a third tick.
        Vector3f contact = ThirdPersonBiteContacts.point(profile, 0)
                .lerp(ThirdPersonBiteContacts.point(profile, 1),
                        ease(local, ticks[0] + 2, ticks[0] + 10));
        if (ticks.length > 2) contact.lerp(ThirdPersonBiteContacts.point(profile, 2),
                ease(local, ticks[1] + 2, ticks[1] + 10));
        Vector3f start = rest(used);
        if (root) {
            start.y -= 1f;
            start.z = -4f;
        }
        Prop prop = held(start, rot, scale, contact, bite);
        primary = prop;
        if (urgentFrame) {
            float recoil = UrgentMotion.chewing(urgentClock, 8f, 16f, 25f);
            prop.origin.add(sign(used) * 0.22f * recoil, 0.25f * recoil, -0.6f * recoil);
        }
        // After the last bite the prop lowers. Example with ticks {20, 38, 56}: over local 57..62
        // it drops 5 px and moves 1.5 px forward.
        float end = ticks[ticks.length - 1];
        float lower = ease(local, end + 1f, end + 6f);
        prop.origin.add(0f, lower * 5f, lower * 1.5f);
        // The grip shifts along the item as bites remove material: cookies over t 46..52,
        // edge-bitten foods over local 40..48.
        grip(used, prop,
                root ? 0f : cookie ? 3.5f * ease(t, 46f, 52f)
                        : edgeBite ? 3f * ease(local, 40f, 48f) : apple ? sign(used) * 2f : 2.5f,
                root ? 4.65f : cookie ? -0.8f : -1.8f, root ? 0f : edgeBite ? -sign(used) * 2f : 1f);
        // The last cookie piece is tossed into the mouth.
        if (cookie && !UrgentUse.active(player) && t >= 54f) {
            // The tossed piece flies from its position at tick 54 to the mouth over 9 ticks, on an
            // arc up to 3 px high at mid-flight.
            mouthContacts.remove(prop);
            float flight = ease(t, 54f, 63f);
            Vector3f c = new Vector3f(3.5f, 0f, 0.75f);
            Prop launch = held(rest(used), rot, scale, contact, pulse(54f, SnackUse.COOKIE_BITES));
            Vector3f center = launch.point(c.x, c.y, c.z).lerp(mouth(), flight);
            center.y -= 12f * flight * (1f - flight);
            prop.origin.set(center.sub(new Vector3f(c).mul(scale).rotate(rot)));
            wrists[index(used)].set(rest(used)).add(0f, 3f * flight, 0f);
        }
        // Cookies disappear from stage 3, potatoes and tainted foods after their last bite; other
        // foods always stay drawn.
        boolean consumed = cookie ? stage >= 3
                : !PotatoUse.isPotato(stack) && !TaintedUse.isTainted(stack)
                        ? false : stage >= ticks.length;
        if (CrunchUse.isCrunch(stack)) {
            discard(prop, discardTime, 57f, 59f, used);
        }
        if (!consumed) {
            draw(pose, prop, () -> {
                if (cookie) {
                    PantryClient.snackRenderer().draw("cookie_" + Math.min(2, stage), pose, buffers, light);
                } else if (TaintedUse.isTainted(stack)) {
                    PantryClient.taintedRenderer().draw(stack, stage, pose, buffers, light);
                } else {
                    PantryClient.crunchRenderer().draw(stack, stage, pose, buffers, light);
                }
            });
        }
        // A baked potato steams until tick 48.
        if (stack.is(Items.BAKED_POTATO) && t < 48f) {
            steamAt.add(new Drawing(prop, () -> PantryClient.rawMeatRenderer().steam(pose, buffers,
                    light, prop.point(0f, -2.5f, 0f), player.tickCount, true)));
        }
    }

    /**
     * Two-hand foods: fish and melon slices held at both ends, with urgent non-pufferfish fish
     * slid into the mouth.
     */
    private void twoFood(PoseStack pose, PantryBuffers buffers, int light, ItemStack stack, HumanoidArm used, float t) {
        if (urgentFrame && FishUse.isFish(stack) && !stack.is(Items.PUFFERFISH)) {
            float r = urgentClock;
            float length = FishRenderer.halfLength(stack);
            float insert = ease(r, 8f, 15f);
            float pull = ease(r, 16f, 23f);
            Quaternionf q = rotation(0f, 90f).rotateX(Mth.HALF_PI);
            Prop prop = held(new Vector3f(sign(used) * 3f, 7f, -7f), q, 0.65f,
                    new Vector3f(length, 0f, 0f), ease(r, 0f, 8f));
            primary = prop;
            // Urgent fish slides forward by 1.6 scaled half-lengths over ticks 8..15 and back over
            // 16..23.
            prop.origin.z += length * 0.65f * 1.6f * (insert - pull);
            prop.origin.y += 0.8f * pull;
            grip(used, prop, -length + 0.6f, -1f, 0f);
            discard(prop, r, 23f, 26f, used);
            draw(pose, prop, () -> PantryClient.fishRenderer().draw(
                    stack, r < 16f ? 0 : 3, pose, buffers, light));
            return;
        }
        boolean melon = stack.is(Items.MELON_SLICE);
        boolean puffer = stack.is(Items.PUFFERFISH);
        float discardTime = t;
        // Time is clamped at release so the pose freezes while discard drops the food.
        float release = melon ? 88f : puffer ? 144f : 112f;
        t = Math.min(t, release);
        int[] ticks = melon ? new int[]{22, 42, 62}
                : puffer ? new int[]{34, 68, 102} : new int[]{30, 58, 86};
        int stage = melon ? MelonUse.bites(t)
                : puffer ? FishUse.pufferBites(t) : FishUse.bites(t);
        float bite = pulse(t, ticks);
        // Ordinary fish flip 180 degrees over ticks 39..49 and turn a quarter over 68..78.
        float flip = !melon && !puffer ? 180f * ease(t, 39f, 49f) : 0f;
        if (urgentFrame && melon) bite = ease(urgentClock, 0f, 6f);
        float reorient = !melon && !puffer ? ease(t, 68f, 78f) : 0f;
        float pufferTilt = 135f - 90f * ease(t, 43f, 57f)
                + 135f * ease(t, 78f, 92f);
        Quaternionf rot = rotation(melon ? -38f * bite : puffer ? pufferTilt * bite : 10f + flip,
                !melon && !puffer ? 180f + 90f * reorient : 0f);
        String profile = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // Contact walks from point 0 to 1 between the first two bites and from 1 to 2 between the
        // last two.
        Vector3f contact = ThirdPersonBiteContacts.point(profile, 0)
                .lerp(ThirdPersonBiteContacts.point(profile, 1),
                        ease(t, ticks[0] + 9, ticks[1] - 9))
                .lerp(ThirdPersonBiteContacts.point(profile, 2),
                        ease(t, ticks[1] + 10, ticks[2] - 8));
        if (urgentFrame && melon) contact = ThirdPersonBiteContacts.point(profile, 0)
                .lerp(ThirdPersonBiteContacts.point(profile, 1), ease(urgentClock, 9f, 15f))
                .lerp(ThirdPersonBiteContacts.point(profile, 2), ease(urgentClock, 17f, 24f));
        Prop prop = held(new Vector3f(0f, 6f, -7.3f), rot, 0.65f, contact, bite);
        primary = prop;
        // The food lowers 4 px starting 5 ticks after the last bite.
        float lower = ease(t, ticks[ticks.length - 1] + 5, ticks[ticks.length - 1] + 17);
        prop.origin.y += lower * 4f;
        float half = melon ? 5.1f : puffer ? 3.5f : FishRenderer.halfLength(stack) - 1f;
        float regrip = !melon && !puffer ? ease(t, 68f, 78f) : 0f;
        // Both hands grip the ends. For ordinary fish the grips swap sides and slide to the middle
        // over 68..78.
        for (HumanoidArm side : HumanoidArm.values()) {
            float gripSide = !melon && !puffer ? -sign(side) : sign(side);
            grip(side, prop, gripSide * half * (1f - regrip), melon ? -2f : 0f, gripSide * 2.8f * regrip);
        }
        discard(prop, discardTime, melon ? 84f : puffer ? 136f : 101f, release, used, used.getOpposite());
        draw(pose, prop, () -> {
            if (melon) PantryClient.crunchRenderer().draw(stack, stage, pose, buffers, light);
            else PantryClient.fishRenderer().draw(stack, stage, pose, buffers, light);
        });
    }

    /**
     * Bread: urgent single-hand bites, or the two hands bring the loaf together over 0..18, snap
     * it at 26..31, then each hand eats its own half, the used side at 62 and the other at 89.
     */
    private void bread(PoseStack pose, PantryBuffers buffers, int light, HumanoidArm used, float t) {
        if (urgentFrame) {
            float r = urgentClock;
            float feed = ease(r, 15f, 23f);
            float pull = UrgentMotion.recoil(r, 12f);
            Prop prop = held(rest(used), rotation(0f, -90f), 0.65f,
                    new Vector3f(-7f + 6f * feed, 0f, 0f), ease(r, 0f, 9f));
            primary = prop;
            prop.origin.add(0f, 0.3f * pull, -0.9f * pull);
            grip(used, prop, 5f, -1f, 0f);
            // The urgent loaf vanishes at tick 23 and the wrist returns to rest over 23..28.
            if (r < 23f) draw(pose, prop, () -> PantryClient.breadRenderer()
                    .draw(r < 12f ? "full" : "urgent_bite", pose, buffers, light));
            else wrists[index(used)].lerp(rest(used), ease(r, 23f, 28f));
            return;
        }
        float join = ease(t, 0f, 18f);
        float snap = ease(t, 26f, 31f);
        float s = sign(used);
        Quaternionf rot = rotation(0f, s < 0f ? 180f : 0f);
        Vector3f center = new Vector3f(s * 4f * (1f - join), 6f, -7f);
        // Before the snap one prop stands for the whole loaf, turning upright as the hands join.
        if (t < 26f) {
            rot.rotateZ((1f - join) * 90f * Mth.DEG_TO_RAD);
            Prop prop = new Prop(center, rot, 0.65f);
            primary = prop;
            grip(used, prop, 4.8f, -1f, 0f);
            Vector3f other = prop.point(-4.8f, -1f, 0f);
            wrists[index(used.getOpposite())].lerp(other, ease(t, 5f, 18f));
            draw(pose, prop, () -> PantryClient.breadRenderer().draw("full", pose, buffers, light));
            return;
        }
        for (int i = 0; i < 2; i++) {
            HumanoidArm side = i == 0 ? used : used.getOpposite();
            int end = i == 0 ? 62 : 89;
            float half = i == 0 ? 1f : -1f;
            float bite = pulse(t, end);
            Quaternionf r = rotation(0f, (s < 0f ? 180 : 0) + half * 90f * bite);
            Vector3f start = new Vector3f(center).add(half * s * snap * 2f, snap * 0.7f, 0f);
            Prop prop = held(start, r, 0.65f, new Vector3f(0f, 0f, 0f), bite);
            // Primary is the first half not yet eaten.
            if (primary == null && t < end) primary = prop;
            grip(side, prop, half * 4.5f, -1f, 0f);
            // An eaten half stops drawing and its hand drops to 4 px below rest over 8 ticks.
            if (t < end) draw(pose, prop, () -> PantryClient.breadRenderer()
                    .draw(half > 0f ? "right" : "left", pose, buffers, light));
            else wrists[index(side)].lerp(rest(side).add(0f, 4f, 0f), ease(t, end, end + 8));
        }
    }

    /**
     * Picking hand is always the main arm, whichever hand holds the item.
     */
    private HumanoidArm picker(AbstractClientPlayer player) {
        return player.getMainArm();
    }

    /**
     * Shared carried-item pose at the body centre. Main-hand uses start at the used rest position
     * and move in over transfer ticks; off-hand uses start centred.
     */
    private Prop carrier(AbstractClientPlayer player, HumanoidArm used, float t, float transfer, float scale) {
        HumanoidArm support = picker(player).getOpposite();
        Vector3f pos = new Vector3f(0f, 5.3f, -5.5f);
        if (activeHand == net.minecraft.world.InteractionHand.MAIN_HAND) {
            pos.lerp(rest(used), 1f - ease(t, 0f, transfer));
        }
        return new Prop(pos, rotation(0f, 0f), scale);
    }

    /**
     * Lowers the bunch by up to 1.5 px, and flips non-sweet bunches a half turn about Z, by blend.
     */
    private void berryPose(Prop bunch, ItemStack stack, float blend) {
        boolean sweet = stack.is(Items.SWEET_BERRIES);
        bunch.origin.y -= 1.5f * blend;
        if (!sweet) bunch.rotation.rotateZ(Mth.PI * blend);
    }

    /**
     * Berry picking: the support hand holds the bunch and the main hand plucks berries one by one
     * and carries each to the mouth; urgent use plucks them in quick succession and flicks them
     * in.
     */
    private void berries(PoseStack pose, PantryBuffers buffers, int light, AbstractClientPlayer player, ItemStack stack, HumanoidArm used, float t) {
        if (urgentFrame) {
            float r = urgentClock;
            int count = BerryUse.count(stack);
            int picked = 0;
            // One berry every 2 ticks from urgent tick 6. Example: count 3 at tick 9 gives 2,
            // since berries 0 and 1 are due at 6 and 8 and berry 2 at 10.
            for (int i = 0; i < count; i++) if (r >= 6 + i * 2) picked++;

            HumanoidArm pick = picker(player);
            HumanoidArm support = pick.getOpposite();
            Prop bunch = carrier(player, used, r, 5f, 0.65f);
            primary = bunch;
            boolean sweet = stack.is(Items.SWEET_BERRIES);
            berryPose(bunch, stack, ease(r, 0f, 5f));
            grip(support, bunch, sweet ? -1f : 0f, sweet ? -3f : 5f, 0f);
            int detached = picked;
            draw(pose, bunch, () -> PantryClient.berryRenderer()
                    .draw(stack, detached, pose, buffers, light));

            Vector3f base = new Vector3f(sign(pick) * 1.8f, 3.8f, -6f);
            Vector3f palm = new Vector3f(base).add(FastFoodMotion.berryPalm(r, count)
                    .mul(sign(pick) * 12f, -12f, 12f));
            wrists[index(pick)].set(rest(pick))
                    .lerp(new Vector3f(palm).add(sign(pick) * 1f, -0.6f, 0.6f),
                            ease(r, 2f, 6f))
                    .lerp(rest(pick), ease(r, 21f, urgentLength));

            for (int i = 0; i < picked; i++) {
                // Plucked urgent berries are no longer drawn after tick 20.
                if (r >= 20f) continue;
                final int fruit = i;
                float[] c = BerryRenderer.center(stack, i);
                Vector3f held = new Vector3f(base).add(FastFoodMotion.berryPalm(
                        Math.min(r, 16f), count).mul(sign(pick) * 12f, -12f, 12f))
                        .add((i - (count - 1) * 0.5f) * 0.7f, 0f, 0f);
                Vector3f origin = bunch.point(c[0], c[1], c[2])
                        .lerp(held, ease(r, 6 + i * 2, 11f));
                float gather = ease(r, 6 + i * 2, 11f);
                // Gathering arcs each berry upward, 1.5 px at mid-gather, and the flight to the
                // mouth arcs 2 px.
                origin.y -= 6f * gather * (1f - gather);
                float flight = FastFoodMotion.berryFlight(r);
                origin.lerp(mouth(), flight);
                origin.y -= 8f * flight * (1f - flight);
                Prop berry = new Prop(origin, new Quaternionf(bunch.rotation)
                        .rotateX(flight * 180f * Mth.DEG_TO_RAD), 0.65f);
                draw(pose, berry, () -> PantryClient.berryRenderer()
                        .drawBerry(stack, fruit, pose, buffers, light));
            }
            discard(bunch, r, 11f, 15f, support);
            return;
        }

        HumanoidArm pick = picker(player);
        HumanoidArm support = pick.getOpposite();
        float local = t - BerryUse.transfer(activeHand);
        Prop bunch = carrier(player, used, t, 12f, 0.65f);
        bunch.origin.z += 1.2f;
        primary = bunch;
        int picked = BerryUse.picked(stack, local);
        boolean sweet = stack.is(Items.SWEET_BERRIES);
        berryPose(bunch, stack, ease(t, 0f, 12f));
        grip(support, bunch, sweet ? -1f : 0f, sweet ? -3f : 5f, 0f);
        draw(pose, bunch, () -> PantryClient.berryRenderer().draw(stack, picked, pose, buffers, light));

        // Before the transfer finishes, both hands hold the bunch and the support wrist eases in
        // from vanilla.
        if (local < 0f) {
            Vector3f receiving = new Vector3f(wrists[index(support)]);
            wrists[index(support)].set(vanillaWrist(support)).lerp(receiving, ease(t, 0f, 12f));
            grip(pick, bunch, sweet ? -1f : 0f, sweet ? -3f : 5f, 0f);
            return;
        }
        float[][] centers = stack.is(Items.SWEET_BERRIES) ? BerryGeometry.SWEET : BerryGeometry.GLOW;
        // One 32-tick cycle per berry: reach over 0..10, carry to the mouth over 10..21, then the
        // berry is gone after 23 and the hand returns. Example: local 70 gives berry 2 at cycle
        // tick 6, still reaching.
        int i = Math.clamp((int) (Math.max(0f, local) / 32f), 0, centers.length - 1);
        float q = local - i * 32;
        float[] c = centers[i];
        Vector3f point = bunch.point(c[0], c[1], c[2]);
        if (q < 10f) wrists[index(pick)].set(rest(pick).lerp(point, ease(q, 0f, 10f)));
        else {
            float carry = ease(q, 10f, 21f);
            Vector3f origin = new Vector3f(point).lerp(mouth(), carry);
            Prop berry = new Prop(origin, new Quaternionf(bunch.rotation), 0.65f);
            grip(pick, berry, 0f, -0.7f, 0.7f);
            if (q < 23f) draw(pose, berry, () -> PantryClient.berryRenderer().drawBerry(
                    stack, i, pose, buffers, light));
            else wrists[index(pick)].lerp(rest(pick), ease(q, 23f, 32f));
        }
        // The bunch is discarded over 5 ticks after the last reach ends.
        float lastPick = (centers.length - 1) * 32 + 10;
        discard(bunch, local, lastPick, lastPick + 5f, support);
    }

    /**
     * Pumpkin pie: the support hand holds the pie while the main hand takes four quarter pieces to
     * the mouth at the SnackUse bite ticks.
     */
    private void pie(PoseStack pose, PantryBuffers buffers, int light, AbstractClientPlayer player, HumanoidArm used, float t) {
        if (urgentFrame) {
            fastSnack(pose, buffers, light, player, used, false);
            return;
        }
        HumanoidArm pick = picker(player);
        HumanoidArm support = pick.getOpposite();
        Prop whole = carrier(player, used, t, 10f, 0.62f);
        primary = whole;
        whole.rotation.rotateY((sign(pick) < 0f ? 180 : 0) * Mth.DEG_TO_RAD);
        // During a main-hand transfer the whole pie is held by the using hand while the support
        // hand comes to receive it.
        if (t < 10f && activeHand == net.minecraft.world.InteractionHand.MAIN_HAND) {
            grip(used, whole, 0f, -2.6f, 0f);
            Vector3f receiving = whole.point(0f, -2.6f, 0f);
            wrists[index(support)].set(vanillaWrist(support)).lerp(receiving, ease(t, 0f, 10f));
            draw(pose, whole, () -> PantryClient.snackRenderer().draw(
                    "pumpkin_pie_cw_0", pose, buffers, light));
            return;
        }

        int detached = 0;
        for (int bite : SnackUse.PIE_BITES) if (t >= bite - 4) detached++;
        // The support grip slides to the centroid of the pieces still left as each is taken.
        Vector3f remaining = remainingPie(0);
        for (int n = 1; n < 4; n++) {
            remaining.lerp(remainingPie(n), ease(t, SnackUse.PIE_BITES[n - 1] - 7,
                    SnackUse.PIE_BITES[n - 1] - 4));
        }
        grip(support, whole, remaining.x, -2.6f, remaining.z);
        if (detached < 4) {
            int n = detached;
            draw(pose, whole, () -> PantryClient.snackRenderer().draw(
                    "pumpkin_pie_cw_" + n, pose, buffers, light));
        }
        // Current piece from 20-tick cycles offset by 4. Example: t 30 gives (30 - 4) / 20 = 1,
        // clamped to 0..3.
        int i = Math.min(3, Math.max(0, (int) ((t - 4f) / 20f)));
        int bite = SnackUse.PIE_BITES[i];
        Vector3f c = piePoint(i);
        Vector3f point = whole.point(c.x, c.y, c.z);
        float approach = ease(t, bite - 14, bite - 4);
        float carry = ease(t, bite - 4, bite - 1);
        Vector3f previous = i == 0 ? rest(pick) : mouth().lerp(rest(pick), ease(t, bite - 20, bite - 14));
        Vector3f grab = whole.point(c.x, c.y - 1.0f, c.z + 1.0f);
        ModelPart arm = pick == HumanoidArm.RIGHT
                ? getParentModel().rightArm : getParentModel().leftArm;
        Vector3f delta = new Vector3f(grab).sub(arm.x, arm.y, arm.z);
        // The reach target is clamped to 9.85 px from the shoulder, matching grip's reach limit.
        if (delta.length() > 9.85f) {
            grab.set(delta.normalize().mul(9.85f)).add(arm.x, arm.y, arm.z);
        }
        wrists[index(pick)].set(previous.lerp(grab, approach));
        if (t < bite - 4) return;
        Vector3f origin = new Vector3f(point).lerp(mouth(), carry)
                .sub(new Vector3f(c).mul(whole.scale).rotate(whole.rotation));
        Prop piece = new Prop(origin, whole.rotation, whole.scale);
        grip(pick, piece, c.x, c.y - 1.0f, c.z + 1.0f);
        // The piece is drawn until its bite tick; then the hand returns to rest over 5 ticks.
        if (t < bite) draw(pose, piece, () -> PantryClient.snackRenderer().draw(
                "pumpkin_pie_piece_" + i, pose, buffers, light));
        else wrists[index(pick)].lerp(rest(pick), ease(t, bite, bite + 5));
    }

    /**
     * Urgent cookie or pie: one prop turns toward the head and moves to the mouth. The cookie is
     * held one-handed, the pie with both hands spreading as its edge moves.
     */
    private void fastSnack(PoseStack pose, PantryBuffers buffers, int light,
                           AbstractClientPlayer player, HumanoidArm used, boolean cookie) {
        float r = urgentClock;
        float reach = FastFoodMotion.reach(cookie, r);
        float scale = cookie ? 0.65f : 0.62f;
        Quaternionf q = rotation(0f, -90f);
        ModelPart h = getParentModel().head;
        q.slerp(new Quaternionf().rotationZYX(h.zRot, h.yRot, h.xRot).mul(q), reach);
        Prop prop = held(rest(used), q, scale, new Vector3f(FastFoodMotion.edge(cookie, r),
                0f, 0f), reach);
        primary = prop;
        // The food lowers after ticks 22..25 for cookies and 29..32 for pie.
        float down = ease(r, cookie ? 22f : 29f, cookie ? 25f : 32f);
        prop.origin.add(0f, 4f * down, -down);
        for (HumanoidArm side : HumanoidArm.values()) {
            if (!cookie || side == used) {
                grip(side, prop, cookie ? 4f : Math.max(3f, FastFoodMotion.edge(false, r) + 1f),
                        -1f, -sign(side) * 4f);
                if (side != used) wrists[index(side)].set(vanillaWrist(side)).lerp(prop.point(
                        Math.max(3f, FastFoodMotion.edge(false, r) + 1f), -1f, -sign(side) * 4f),
                        ease(r, 0f, 5f));
            }
        }
        // Stage 0 during recovery; the mesh disappears at stage 2 for cookies and 3 for pie.
        int stage = recoveryAge > 0f ? 0 : FastFoodMotion.snackStage(cookie, r);
        if (stage < (cookie ? 2 : 3)) draw(pose, prop, () -> PantryClient.snackRenderer()
                .draw((cookie ? "cookie" : "pumpkin_pie") + "_fast_" + stage, pose, buffers, light));
    }

    /**
     * Average of pie points n..3; callers pass 0..3, which keeps the divisor positive.
     */
    private static Vector3f remainingPie(int n) {
        Vector3f c = new Vector3f();
        for (int i = n; i < 4; i++) c.add(piePoint(i));
        return c.div(4 - n);
    }

    /**
     * Piece centres in the four quadrants of the pie plane, ±3 px on x and z.
     */
    private static Vector3f piePoint(int i) {
        return new Vector3f(i == 0 || i == 3 ? 3f : -3f, 0f, i < 2 ? 3f : -3f);
    }

    /**
     * Milk bucket or stew bowl. Milk is lifted and drunk with both hands; stew is held by the
     * support hand, spooned until tick 96 and then drunk, with steam.
     */
    private void vessel(PoseStack pose, PantryBuffers buffers, int light, AbstractClientPlayer player,
                        ItemStack stack, HumanoidArm used, float t, boolean milk) {
        // Main-hand stew runs 10 ticks behind to allow for the transfer into the support hand.
        float local = milk ? t : t - (activeHand == net.minecraft.world.InteractionHand.MAIN_HAND ? StewUse.TRANSFER : 0);
        HumanoidArm support = milk ? used.getOpposite() : picker(player).getOpposite();
        // Mouth contact for milk over ticks 6..20 to 70..86; for stew drinking over local 96..109
        // to 141..150.
        float contact = milk ? ease(t, 6f, 20f) * (1f - ease(t, 70f, 86f))
                : ease(local, 96f, 109f) * (1f - ease(local, 141f, 150f));
        float tilt = -contact * (milk ? 112 : 100);
        float scale = milk ? 0.56f : 0.62f;
        Prop carried = milk ? new Prop(new Vector3f(0f, 8f, -7f), rotation(0f, 0f), scale)
                : carrier(player, used, t, 10f, scale);
        if (!milk) carried.origin.set(new Vector3f(sign(used) * 4.3f, 8f, -7f)
                .lerp(new Vector3f(0f, 5.3f, -5.5f), ease(t, 0f, activeHand
                        == net.minecraft.world.InteractionHand.MAIN_HAND ? 10f : 8f)));
        if (urgentFrame) {
            float up = UrgentMotion.enter(urgentClock);
            float down = UrgentMotion.exit(urgentClock, 32f);
            if (milk) {
                contact = up * (1f - down);
                tilt = -(96f + 16f * UrgentMotion.ease(urgentClock, 6f, 28f)) * contact;
            } else {
                contact = ease(urgentClock, 0f, 9f) * (1f - ease(urgentClock, 27f, 32f));
                tilt = -100f * contact;
                local = 96f;
                carried.origin.set(sign(used) * 4.3f, 8f, -7f);
            }
        }
        float height = milk ? 10f : 4.7f;
        float rimZ = -5f;
        Prop prop = held(carried.origin, rotation(tilt, 0f), scale,
                new Vector3f(0f, height, rimZ), contact);
        primary = prop;
        float half = milk ? 5.6f : 5.8f;
        float gripY = milk ? 5f : 2.5f;
        grip(support, prop, sign(support) * half, gripY, 0f);
        // Stew is spooned until tick 96, then drunk from the bowl.
        if (!milk && !(local >= 96f)) {
            if (local >= 0f) spoon(pose, buffers, light, stack, picker(player), prop,
                    local % 32f, local, true);
            else {
                grip(used, prop, sign(used) * half, gripY, 0f);
                wrists[index(support)].set(vanillaWrist(support).lerp(
                        prop.point(sign(support) * half, gripY, 0f), ease(t, 0f, 10f)));
            }
        } else {
            HumanoidArm other = support.getOpposite();
            Vector3f target = prop.point(sign(other) * half, gripY, 0f);
            // When drinking normal stew, the spoon hand moves from its spoon rest to the bowl's
            // far side over local 96..106.
            if (!milk && !urgentFrame) {
                wrists[index(other)].set(spoonRest(prop, 0f))
                        .lerp(target, ease(local, 96f, 106f));
            } else {
                grip(other, prop, sign(other) * half, gripY, 0f);
                if (urgentFrame && !milk && other != used) wrists[index(other)].set(vanillaWrist(other))
                        .lerp(target, ease(urgentClock, 0f, 5f));
            }
        }
        float time = local;
        float renderTilt = tilt;
        draw(pose, prop, () -> {
            if (milk) {
                // Milk drains in three equal steps around ticks 20..32, 38..50 and 56..68.
                float fill = urgentFrame
                        ? 1f - UrgentMotion.ease(urgentClock, 5f, 29f)
                        : 1f - (ease(t, 20f, 32f) + ease(t, 38f, 50f)
                        + ease(t, 56f, 68f)) / 3f;
                PantryClient.bucketRenderer().draw(stack, pose, buffers, light,
                        fill, renderTilt, true);
            } else if (urgentFrame) {
                FastFoodMotion.stew(urgentClock, () -> PantryClient.stewRenderer().draw(
                        stack, pose, buffers, light, time, renderTilt));
            } else {
                PantryClient.stewRenderer().draw(stack, pose, buffers, light, time, renderTilt);
            }
        });
        // Steam rises from the stew surface until local 110, dropping as the level falls.
        if (!milk && local < 110f) {
            steamAt.add(new Drawing(prop, () -> PantryClient.rawMeatRenderer().steam(pose, buffers,
                    light, prop.point(0f, 4.18f - StewRenderer.level(Math.max(0f, time)), 0f),
                    player.tickCount, true)));
        }
    }

    /**
     * Spoon resting point on a vessel, in vessel-local space.
     */
    private Vector3f spoonRest(Prop prop, float x) {
        return prop.point(x, 5f, 3f);
    }

    /**
     * Moves a spoon from a scoop point in the vessel to the mouth and back, once per cycle q, with
     * the hand gripping the handle; food shows on the spoon while it carries.
     */
    private void spoon(PoseStack pose, PantryBuffers buffers, int light, ItemStack stack,
                       HumanoidArm used, Prop vessel, float q, float t, boolean stew) {
        float bite = pulse(q, stew ? 22 : 28);
        // For stew the scoop zone shifts across the bowl every 32 ticks: -1, 0, then 1. Example: t
        // 40 gives 40 / 32 = 1, minus 1, so zone 0.
        float zone = stew ? Math.clamp((int) (t / 32f), 0, 2) - 1 : 0f;
        if (urgentFrame) {
            // Urgent bites land at urgent tick 7, 13 or 19 for stew zones -1, 0 or 1, and at tick
            // 18 for cans.
            float mouth = stew ? 7f + 6f * (zone + 1f) : 18f;
            bite = UrgentMotion.ease(urgentClock, mouth - 2f, mouth)
                    * (1f - UrgentMotion.ease(urgentClock, mouth + 0.4f, mouth + 2f));
        }
        Vector3f scoop = vessel.point(zone * 2.8f, stew ? 3.7f : 10f, 0f);
        // The scoop rises out of the food over cycle ticks 0..9 and dips again over 11..16.
        scoop.y -= 2f * (1f - ease(q, 0f, 9f)) + 2f * ease(q, 11f, 16f);
        Vector3f head = new Vector3f(scoop).lerp(mouth(), bite);
        Quaternionf rot = rotation(-35f * (1f - bite), 0f);
        Vector3f bowl = new Vector3f(0f, 0.57f, -0.82f);
        // Placed so the spoon bowl point, not the handle, reaches the mouth.
        Prop prop = new Prop(head.sub(new Vector3f(bowl).mul(0.65f).rotate(rot)), rot, 0.65f);
        grip(used, prop, 0f, 0f, 3.5f);
        draw(pose, prop, () -> unitMesh(pose, () -> {
            if (stew) {
                StewRenderer.woodenSpoon(pose, buffers, light);
                if (q >= 11f && q < 22f) StewRenderer.spoonFood(stack, pose, buffers, light);
            } else {
                CanRenderer.spoon(pose, buffers, light, q >= 18.8f && q < 28f,
                        CanContents.color(stack));
            }
        }));
    }

    /**
     * Dried kelp: a single strip bitten along its length, turning with the head while biting.
     */
    private void kelp(PoseStack pose, PantryBuffers buffers, int light,
                      AbstractClientPlayer player, ItemStack stack, HumanoidArm used, float t) {
        // The contact jumps from the strip's end to its middle at tick 9.
        Vector3f contact = new Vector3f(t < 9f ? -7f : 0f, 0.5f, 0f);
        ModelPart h = getParentModel().head;
        Quaternionf q = rotation(0f, -90f);
        float bite = KelpRenderer.bite(t);
        q.slerp(new Quaternionf().rotationZYX(h.zRot, h.yRot, h.xRot).mul(q), bite);
        Prop prop = held(new Vector3f(sign(used) * 3f, 7f, -6f), q, 0.42f, contact, bite);
        primary = prop;
        grip(used, prop, 3f, 0.5f, 0f);
        // Stage 0 during recovery when the same stack is still held.
        int stage = recoveryAge > 0f
                && net.minecraft.world.item.ItemStack.isSameItemSameComponents(
                player.getItemInHand(activeHand), stack) ? 0 : KelpUse.stage(t);
        draw(pose, prop, () -> KelpRenderer.draw(stage, pose, buffers, light));
    }

    /**
     * Can held by the support hand: a sealed can has its tab pulled open over 32 ticks; an open
     * can is eaten with a spoon on a single cycle.
     */
    private void can(PoseStack pose, PantryBuffers buffers, int light, ItemStack stack, HumanoidArm used, float t) {
        boolean sealed = stack.is(Pantry.SEALED_CAN.get());
        HumanoidArm support = used.getOpposite();
        Prop prop = new Prop(new Vector3f(0f, 9f, -5.5f), rotation(0f, 180f), 0.6f);
        primary = prop;
        grip(support, prop, -sign(support) * 4.3f, 5f, 0f);
        if (sealed) {
            Vector3f tab = CanRenderer.tabPoint(t / 32f);
            grip(used, prop, tab.x, tab.y, tab.z);
        } else {
            spoon(pose, buffers, light, stack, used, prop, t, t, false);
        }
        draw(pose, prop, () -> unitMesh(pose, () -> PantryClient.canRenderer().drawCan(
                stack, pose, buffers, light, sealed ? t / 32f : 1f,
                sealed ? 0f : t / 40f)));
    }

    private void bottle(PoseStack pose, PantryBuffers buffers, int light, ItemStack stack, HumanoidArm used, float t) {
        // Normalises the bottle's duration to an 82-tick clock. The ominous bottle's clock is
        // capped at 76.
        float clock = t * BottleUse.DURATION / BottleUse.duration(stack);
        int style = stack.is(Items.HONEY_BOTTLE) ? 1 : stack.is(Items.OMINOUS_BOTTLE) ? 2 : 0;
        float time = style == 2 ? Math.min(clock, 76f) : clock;
        float contact = ease(time, 18f, 30f) * (1f - ease(time, 70f, 79f));
        float tilt = -115f * contact;
        float neck = BottleRenderer.neck(style);
        if (urgentFrame) {
            contact = UrgentMotion.ease(urgentClock, 1f, 6f)
                    * (1f - UrgentMotion.ease(urgentClock, urgentLength - 4f, urgentLength));
            tilt = -(108f + 12f * UrgentMotion.ease(urgentClock, 6f, urgentLength - 5f))
                    * contact;
        }
        Prop prop = held(new Vector3f(sign(used) * 2.6f, 9f, -6f), rotation(tilt, 0f), 0.7f,
                new Vector3f(0f, neck, 0f), contact);
        primary = prop;
        grip(used, prop, sign(used) * 2.2f, style == 2 ? 6f : 4.5f, 0f);
        // Honey drains in three steps; other drinks drain linearly over clock 28..71.
        float fill = style == 1
                ? 1f - (ease(time, 28f, 34f) + ease(time, 43f, 49f) + ease(time, 58f, 64f)) / 3f
                : 1f - ease(time, 28f, 71f);
        if (urgentFrame) fill = 1f - UrgentMotion.ease(urgentClock, 6f, urgentLength - 4f);
        float liquidFill = fill, liquidTilt = tilt;
        draw(pose, prop, () -> PantryClient.bottleRenderer().body(pose, buffers, light,
                BottleUse.color(stack), liquidFill, liquidTilt, style,
                Math.max(0f, Math.min(time, 71f) - 18f) / 20f));
        HumanoidArm other = used.getOpposite();
        Vector3f neckPoint = prop.point(0f, neck, 0f);
        float away = ease(time, 8f, 16f);
        float close = style == 2 ? 0f : ease(time, 70f, 78f);
        Vector3f holding = new Vector3f(sign(other) * 4.3f, 6f, -5f);
        if (urgentFrame) {
            away = UrgentMotion.ease(urgentClock, 1f, 3f);
            close = UrgentMotion.ease(urgentClock, urgentLength - 3f, urgentLength - 1f);
            holding.set(neckPoint).add(sign(other) * 2f, 0.8f, -0.6f);
        }
        // The other hand pulls the cap away over 8..16 and puts it back over 70..78; the ominous
        // bottle's cap is never replaced.
        Vector3f cap = new Vector3f(neckPoint).lerp(holding, away * (1f - close));
        Quaternionf capRotation = new Quaternionf(prop.rotation)
                .slerp(rotation(0f, 0f), away * (1f - close));
        Prop capProp = new Prop(cap, capRotation, 0.7f);
        // Between those ticks the cap is gripped; outside them the other wrist reaches toward the
        // bottle neck.
        boolean detached = time >= 8f && (style == 2 || time < 78f);
        if (detached) grip(other, capProp, 0f, 0f, 0f);
        else {
            float reach = time < 8f ? ease(time, 0f, 8f) : 1f - ease(time, 78f, 85f);
            wrists[index(other)].lerp(neckPoint, reach);
        }
        // The ominous bottle drops its cap over 72..74 and the bottle over 71..76. Discard runs
        // after draw(), which is still effective because drawing happens at the end of render.
        if (style == 2) discard(capProp, clock, 72f, 74f, other);
        draw(pose, capProp, () -> PantryClient.bottleRenderer().cap(
                pose, buffers, light, 0f, style));
        if (style == 2) discard(prop, clock, 71f, 76f, used);
    }

    /**
     * Wrist targets in model pixels, right then left, written by routines and read by the arm
     * solver and item anchors.
     */
    private final Vector3f[] wrists = {new Vector3f(), new Vector3f()};

    /**
     * Solved arm: shoulder pivot, elbow and reachable wrist, all in model pixels.
     */
    private record Joint(Vector3f shoulder, Vector3f elbow, Vector3f wrist) {}

    /**
     * Two-bone solve. The along/height formulas mean an upper segment of 4 px and a lower segment
     * of 6 px, so reach runs from 2 to 10 px, clamped to 2.05..9.98. A target out of range is
     * projected along the shoulder direction.
     */
    private Joint joint(HumanoidArm side, Vector3f target) {
        // Debug assertion: in single-arm mode the undriven arm must never be solved.
        if (singleArm && side != animatedArm && (Boolean.getBoolean("pantry.thirdPersonSweep")
                || Boolean.getBoolean("pantry.singleArmAudit"))) {
            throw new IllegalStateException("Single-hand food opposite arm IK invoked");
        }
        ModelPart source = side == HumanoidArm.RIGHT
                ? getParentModel().rightArm : getParentModel().leftArm;
        Vector3f shoulder = new Vector3f(source.x, source.y, source.z);
        Vector3f delta = new Vector3f(target).sub(shoulder);
        // Clamp to the reachable range of the two-bone arm.
        float distance = Mth.clamp(delta.length(), 2.05f, 9.98f);
        // A target on the shoulder itself falls back to straight down the arm.
        Vector3f axis = delta.lengthSquared() < 1e-6f
                ? new Vector3f(0f, 1f, 0f) : delta.normalize();
        float along = (-20f + distance * distance) / (2f * distance);
        float height = (float) Math.sqrt(Math.max(0f, 16f - along * along));
        // Pole hint for the elbow bend, made perpendicular to the reach axis, with a fallback when
        // it lies along that axis.
        Vector3f pole = new Vector3f(sign(side) * 0.8f, 1f, 0.35f);
        pole.sub(new Vector3f(axis).mul(pole.dot(axis)));
        if (pole.lengthSquared() < 1e-5f) {
            pole.set(0f, 0f, 1f).sub(new Vector3f(axis).mul(axis.z));
        }
        pole.normalize();
        Vector3f elbow = new Vector3f(shoulder).add(new Vector3f(axis).mul(along)).add(pole.mul(height));
        Vector3f wrist = new Vector3f(shoulder).add(new Vector3f(axis).mul(distance));
        return new Joint(shoulder, elbow, wrist);
    }

    /**
     * Vanilla hand-item anchor in blocks: translateToHand followed by fixed rotations and a
     * side-mirrored offset.
     */
    private Matrix4f vanillaAnchor(HumanoidArm side) {
        PoseStack local = new PoseStack();
        getParentModel().translateToHand(side, local);
        local.mulPose(Axis.XP.rotationDegrees(-90.0F));
        local.mulPose(Axis.YP.rotationDegrees(180.0F));
        local.translate((side == HumanoidArm.LEFT ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        return new Matrix4f(local.last().pose());
    }

    /**
     * Idle held pose of a stack as a Prop, used as the recovery destination and for idle effects.
     * Milk and stew use fixed poses; everything else comes from the hand anchor plus the
     * container, display or meat adjustments below.
     */
    private Prop idleProp(AbstractClientPlayer player, ItemStack stack, HumanoidArm side) {
        if (stack.is(Items.MILK_BUCKET) || StewUse.isStew(stack)) {
            return new Prop(new Vector3f(stack.is(Items.MILK_BUCKET) ? 0f : sign(side) * 4.3f,
                    8f, -7f), rotation(0f, 0f), stack.is(Items.MILK_BUCKET) ? 0.56f : 0.62f);
        }
        PoseStack local = new PoseStack();
        local.mulPose(vanillaAnchor(side));
        float containerShift = 0f;
        float containerDepth = 0f;
        float containerLift = 1f;
        float containerRotation = 90f;
        boolean containerGrip = false;
        if (stack.is(Items.POTION) || stack.is(Items.GLASS_BOTTLE)
                || stack.is(Items.HONEY_BOTTLE) || stack.is(Items.OMINOUS_BOTTLE)) {
            containerShift = 0f;
            containerDepth = 0f;
            containerLift = 4f;
            containerRotation = 0f;
            containerGrip = true;
        } else if (stack.is(Items.BUCKET) || stack.is(Items.MILK_BUCKET)) {
            containerShift = 0f;
            containerDepth = 0f;
            containerLift = 3.6f;
            containerRotation = 0f;
            containerGrip = true;
        } else if (stack.is(Items.BOWL) || stack.is(Items.MUSHROOM_STEW)
                || stack.is(Items.RABBIT_STEW) || stack.is(Items.BEETROOT_SOUP)
                || stack.is(Items.SUSPICIOUS_STEW)) {
            containerShift = 0f;
            containerDepth = 0f;
            containerLift = 3f;
            containerRotation = 0f;
            containerGrip = true;
        }
        // Containers use their own lift and scale; ordinary items apply the item model's
        // third-person display transform; meat, poultry and kelp skip it.
        if (containerGrip) {
            local.translate((side == HumanoidArm.LEFT ? -1 : 1) * containerShift / 16f,
                    containerLift / 16f, containerDepth / 16f);
            local.mulPose(Axis.XP.rotationDegrees(containerRotation));
            local.scale(0.7f, 0.7f, 0.7f);
        } else if (!KelpUse.isKelp(stack) && !RawMeatUse.isMeat(stack)
                && !PoultryUse.isPoultry(stack)) {
            Minecraft mc = Minecraft.getInstance();
            var context = side == HumanoidArm.RIGHT
                    ? net.minecraft.world.item.ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    : net.minecraft.world.item.ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
            mc.getItemRenderer().getModel(stack, player.level(), player, player.getId())
                    .getTransforms().getTransform(context).apply(side == HumanoidArm.LEFT, local);
        }
        float offset = BottleUse.isDrink(stack) ? -0.38f
                : stack.is(Items.MILK_BUCKET) ? -0.35f
                : StewUse.isStew(stack) ? -0.28f : stack.getItem() instanceof CanItem ? -0.4f : 0f;
        local.translate(0f, offset, 0f);
        if (KelpUse.isKelp(stack) || RawMeatUse.isMeat(stack) || PoultryUse.isPoultry(stack)) {
            local.translate(0f, 0.0625f, 0f);
            if (PoultryUse.isPoultry(stack)) local.mulPose(new Quaternionf()
                    .rotationXYZ(Mth.HALF_PI, -Mth.HALF_PI, 0f));
            float scale = KelpUse.isKelp(stack) ? 0.42f
                    : PoultryUse.isPoultry(stack) ? PoultryMotion.thirdScale(stack) : RawMeatMotion.THIRD_PERSON_SCALE;
            local.scale(scale, scale, scale);
        }
        Matrix4f matrix = local.last().pose();
        // Turns the matrix back into pixel origin, rotation and the x scale, which assumes uniform
        // scaling.
        return new Prop(matrix.getTranslation(new Vector3f()).mul(16f),
                matrix.getUnnormalizedRotation(new Quaternionf()),
                matrix.getScale(new Vector3f()).x);
    }

    /**
     * Inverse of Prop.point: translate, then inverse-rotate, then unscale.
     */
    private static Vector3f localPoint(Prop prop, Vector3f point) {
        return new Vector3f(point).sub(prop.origin)
                .rotate(new Quaternionf(prop.rotation).conjugate()).div(prop.scale);
    }

    /**
     * Blends the replayed frame into the idle hold by weight: wrists go from recorded to vanilla,
     * and the primary prop goes from the recorded pose to idleProp while its grip point moves on
     * the hand.
     */
    private void settle(AbstractClientPlayer player, ItemStack stack,
                        HumanoidArm used, Recovery r, float weight) {
        Vector3f[] before = {new Vector3f(r.right), new Vector3f(r.left)};
        if (singleArm) {
            wrists[index(used)].set(before[index(used)]).lerp(vanillaWrist(used), weight);
        } else {
            wrists[0].set(r.right).lerp(vanillaWrist(HumanoidArm.RIGHT), weight);
            wrists[1].set(r.left).lerp(vanillaWrist(HumanoidArm.LEFT), weight);
        }
        if (primary != null) {
            // Start from the recorded pose, then move it toward the idle held pose.
            if (r.pose != null) {
                primary.origin.set(r.pose.origin);
                primary.rotation.set(r.pose.rotation);
                primary.scale = r.pose.scale;
            }
            Prop destination = idleProp(player, stack, used);
            if (PoultryUse.isPoultry(stack) && player.getMainArm() == HumanoidArm.LEFT) {
                destination.rotation.rotateY(Mth.PI);
            }
            // The carried grip is the used hand's grip, else the first grip, else the recorded
            // wrist in prop space.
            Vector3f startGrip = localPoint(primary, before[index(used)]);
            List<Grip> grips = bindings.getOrDefault(primary, List.of());
            if (!grips.isEmpty()) startGrip.set(grips.getFirst().x, grips.getFirst().y, grips.getFirst().z);
            for (Grip g : grips) if (g.side == used) startGrip.set(g.x, g.y, g.z);
            primary.origin.lerp(destination.origin, weight);
            primary.rotation.slerp(destination.rotation, weight);
            primary.scale = Mth.lerp(weight, primary.scale, destination.scale);
            Vector3f endGrip = localPoint(destination, vanillaWrist(used));
            Vector3f held = new Vector3f(startGrip).lerp(endGrip, weight);
            Vector3f target = primary.point(held.x, held.y, held.z);
            // Shifts the prop so the carried grip stays on a reachable wrist.
            Vector3f feasible = joint(used, target).wrist;
            primary.origin.add(new Vector3f(feasible).sub(target));
            target.set(feasible);
            // If no grip belonged to the used hand, the hand takes the prop over the first 20
            // percent of the blend.
            boolean transferred = grips.stream().noneMatch(g -> g.side == used);
            wrists[index(used)].set(transferred
                    ? new Vector3f(before[index(used)]).lerp(target, ease(weight, 0f, 0.2f))
                    : target);
            // Other hands let go toward vanilla between 20 and 60 percent of the blend.
            for (Grip g : grips) {
                if (g.side != used) {
                    Vector3f giving = primary.point(g.x, g.y, g.z);
                    wrists[index(g.side)].set(giving).lerp(vanillaWrist(g.side),
                            ease(weight, 0.2f, 0.6f));
                }
            }
        }
        if (!singleArm) {
            HumanoidArm giving = used.getOpposite();
            wrists[index(giving)].set(joint(giving, wrists[index(giving)]).wrist);
        }
        // Secondary props follow the hand that holds them.
        for (Drawing drawing : drawings) {
            if (drawing.prop == primary || discarded.contains(drawing.prop)) continue;
            Prop prop = drawing.prop;
            List<Grip> grips = bindings.get(prop);
            HumanoidArm side = grips == null || grips.isEmpty() ? used : grips.getFirst().side;
            prop.origin.add(new Vector3f(wrists[index(side)]).sub(before[index(side)]));
        }
    }

    /**
     * Draws the real held item for one side, at the vanilla anchor for the undriven arm in
     * single-arm mode, otherwise at the solved forearm, blended toward the vanilla anchor during
     * recovery.
     */
    private void renderInventoryItem(PoseStack pose, PantryBuffers buffers, int light,
                                     AbstractClientPlayer player, HumanoidArm side, float recoveryWeight) {
        ItemStack item = side == player.getMainArm() ? player.getMainHandItem() : player.getOffhandItem();
        if (item.isEmpty()) return;
        if (singleArm && side != animatedArm) {
            pose.pushPose();
            pose.mulPose(vanillaAnchor(side));
            buffers.submitItem(pose, item, side == HumanoidArm.RIGHT
                    ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    : ItemDisplayContext.THIRD_PERSON_LEFT_HAND, player, light, 0);
            pose.popPose();
            return;
        }
        Joint joint = joint(side, wrists[index(side)]);
        Vector3f direction = new Vector3f(joint.wrist).sub(joint.elbow).normalize();
        // Aligns the item with the forearm direction from elbow to wrist.
        Quaternionf rotation = new Quaternionf().rotationTo(0f, 1f, 0f, direction.x, direction.y, direction.z);
        Matrix4f anchor = new Matrix4f().translation(new Vector3f(joint.wrist).div(16f))
                .rotate(rotation).rotateX(-Mth.HALF_PI).rotateY(Mth.PI).translate(0f, 0.125f, 0f);
        if (recoveryWeight > 0f) {
            // Blend toward the vanilla hand anchor while recovering.
            Matrix4f end = vanillaAnchor(side);
            Vector3f pos = anchor.getTranslation(new Vector3f())
                    .lerp(end.getTranslation(new Vector3f()), recoveryWeight);
            Quaternionf rot = anchor.getUnnormalizedRotation(new Quaternionf())
                    .slerp(end.getUnnormalizedRotation(new Quaternionf()), recoveryWeight);
            anchor.translationRotate(pos, rot);
        }
        pose.pushPose();
        pose.mulPose(anchor);
        ItemDisplayContext context = side == HumanoidArm.RIGHT
                ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                : ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        buffers.submitItem(pose, item, context, player, light, 0);
        pose.popPose();
    }

    private int auditTick = -1;

    /**
     * Logs wrists that are non-finite or more than 10.15 px from their shoulder, at most once per
     * player tick.
     */
    private void audit(AbstractClientPlayer player, ItemStack stack, float t) {
        if (auditTick == player.tickCount) return;
        auditTick = player.tickCount;
        for (HumanoidArm side : HumanoidArm.values()) {
            if (singleArm && side != animatedArm) continue;
            ModelPart a = side == HumanoidArm.RIGHT
                    ? getParentModel().rightArm : getParentModel().leftArm;
            float distance = wrists[index(side)].distance(a.x, a.y, a.z);
            if (!Float.isFinite(distance) || distance > 10.15f) {
                System.out.println("THIRD_PERSON_REACH item=" + stack.getItem()
                        + " t=" + t + " side=" + side + " distance=" + distance);
            }
        }
    }

    /**
     * Draws one re-posed arm as upper and lower segments from the solved joint; does nothing when
     * CanHands hides the arms.
     */
    private void renderArm(
            PoseStack pose, PantryBuffers buffers, int light, AbstractClientPlayer player,
            HumanoidArm side, Vector3f target
    ) {
        if (CanHands.armHidden(player)) return;
        ArmParts parts = player.getSkin().model() == PlayerSkin.Model.SLIM ? SLIM : NORMAL;
        boolean right = side == HumanoidArm.RIGHT;
        ModelPart source = right
                ? getParentModel().rightArm : getParentModel().leftArm;
        Joint joint = joint(side, target);
        Vector3f shoulder = joint.shoulder;
        Vector3f elbow = joint.elbow;
        Vector3f wrist = joint.wrist;

        segment(pose, buffers, light, player, side, shoulder, new Vector3f(elbow).sub(shoulder),
                right ? parts.rightUpper : parts.leftUpper,
                right ? parts.rightUpperSleeve : parts.leftUpperSleeve);
        segment(pose, buffers, light, player, side, elbow, new Vector3f(wrist).sub(elbow),
                right ? parts.rightLower : parts.leftLower,
                right ? parts.rightLowerSleeve : parts.leftLowerSleeve);
    }

    /**
     * Draws one arm segment and its sleeve with the mesh's Y axis turned onto the segment
     * direction and inset sideways by the arm width.
     */
    private static void segment(
            PoseStack pose, PantryBuffers buffers, int light, AbstractClientPlayer player,
            HumanoidArm side, Vector3f start, Vector3f direction, ModelPart arm, ModelPart sleeve
    ) {
        direction.normalize();
        Quaternionf rotation = new Quaternionf().rotationTo(
                0f, 1f, 0f, direction.x, direction.y, direction.z);
        pose.pushPose();
        pose.translate(start.x / 16f, start.y / 16f, start.z / 16f);
        pose.mulPose(rotation);
        // Shift sideways by the arm's inset; slim arms are narrower.
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        // The inset is 1 px for standard arms and 0.5 px for slim arms.
        pose.translate((side == HumanoidArm.RIGHT ? (slim ? 0.5f : 1f) : -(slim ? 0.5f : 1f)) / 16f, 0f, 0f);
        RenderType renderType = RenderType.entityTranslucent(player.getSkin().texture());
        buffers.submitModelPart(arm, pose, renderType, light);
        // Sleeves follow the player's skin-layer settings.
        if (player.isModelPartShown(side == HumanoidArm.RIGHT
                ? net.minecraft.world.entity.player.PlayerModelPart.RIGHT_SLEEVE
                : net.minecraft.world.entity.player.PlayerModelPart.LEFT_SLEEVE)) {
            buffers.submitModelPart(sleeve, pose, renderType, light);
        }
        pose.popPose();
    }

    /**
     * Builds standard or slim arm meshes on a 64x64 skin: arms 4 or 3 px wide, each split into a 6
     * px upper box and a 6 px lower box, with sleeves inflated by 0.25.
     */
    private static ArmParts makeArms(boolean slim) {
        int width = slim ? 3 : 4;
        int rightX = slim ? -2 : -3;
        int leftX = -1;
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        addArm(root, "ru", 40, 16, rightX, width, false);
        addArm(root, "rl", 40, 22, rightX, width, true);
        addArm(root, "lu", 32, 48, leftX, width, false);
        addArm(root, "ll", 32, 54, leftX, width, true);
        addSleeve(root, "rsu", 40, 32, rightX, width, false);
        addSleeve(root, "rsl", 40, 38, rightX, width, true);
        addSleeve(root, "lsu", 48, 48, leftX, width, false);
        addSleeve(root, "lsl", 48, 54, leftX, width, true);
        ModelPart baked = LayerDefinition.create(mesh, 64, 64).bakeRoot();
        return new ArmParts(baked.getChild("ru"), baked.getChild("rl"), baked.getChild("lu"),
                baked.getChild("ll"), baked.getChild("rsu"), baked.getChild("rsl"),
                baked.getChild("lsu"), baked.getChild("lsl"));
    }

    /**
     * The upper box spans y -2..4 from the shoulder and the lower box spans 0..6 from the elbow.
     */
    private static void addArm(PartDefinition root, String name, int u, int v, int x, int width, boolean lower) {
        root.addOrReplaceChild(name, CubeListBuilder.create().texOffs(u, v)
                .addBox(x, lower ? 0f : -2f, -2f, width, 6f, 4f), PartPose.ZERO);
    }

    /**
     * Same box as addArm, inflated by 0.25 on every side.
     */
    private static void addSleeve(PartDefinition root, String name, int u, int v, int x, int width, boolean lower) {
        root.addOrReplaceChild(name, CubeListBuilder.create().texOffs(u, v)
                .addBox(x, lower ? 0f : -2f, -2f, width, 6f, 4f, new CubeDeformation(0.25f)), PartPose.ZERO);
    }
}
