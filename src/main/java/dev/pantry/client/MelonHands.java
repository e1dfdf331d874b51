/*
 * Replaces the first-person hand render with a melon slice and both arms while the player eats
 * one, and a one-handed hold otherwise. Static fields carry the current use across frames: its
 * start, its hand, whether seeds will be spat and whether their sound played, and when the last
 * meal ended, so the resting pose can rise back. Each frame derives progress t from the remaining
 * use time, running 0 to 92. It then blends position and pitch through entering, three bites,
 * lowering and discard phases. Finally it draws the slice, the arms and any seeds inside one
 * pushed pose.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.pantry.EatingModes;
import dev.pantry.MelonUse;
import dev.pantry.UrgentUse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Vector3f;

/** First-person melon holding and eating animation. */
@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class MelonHands {

	/**
	 * Player the tracked state belongs to; when it changes, the timing is reset.
	 */
	private static LocalPlayer owner;
	/**
	 * Game times far in the past, so the time elapsed since them is large.
	 */
	private static double useStart = -1_000;
	private static double finished = -1_000;
	private static InteractionHand useHand;
	private static boolean spit;
	private static boolean sounded;
	private static boolean using;
	/**
	 * Progress on the previous eating frame, used to spot a restart when t drops back.
	 */
	private static float previousT;

	static void reset() {
		owner = null;
		useStart = finished = -1_000;
		useHand = null;
		using = spit = sounded = false;
		previousT = 0;
	}

	/**
	 * Rescales value so that min maps to 0 and max to 1 before smoothing.
	 */
	private static float smooth(float value, float min, float max) {
		return CanRenderer.smooth((value - min) / (max - min));
	}

	@SubscribeEvent
	public static void render(RenderHandEvent event) {
		EatingLifecycle.check();
		if (!EatingModes.custom(Minecraft.getInstance().player)) return;
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null) return;
		if (owner != player) {
			owner = player;
			useStart = finished = -1_000;
			using = false;
		}
		// Eating only counts when the item in use is a melon.
		boolean eating = player.isUsingItem() && MelonUse.isMelon(player.getUseItem());
		// Leave the held pose to Punchy when it provides one.
		if (!eating && PunchyCompat.usesPunchyHold()) return;
		if (!eating) using = false;
		if (eating) {
			// While eating, both hands are cancelled and only the using hand draws.
			event.setCanceled(true);
			if (event.getHand() != player.getUsedItemHand()) return;
		} else if (player.isUsingItem() || !MelonUse.isMelon(event.getItemStack())) return;
		event.setCanceled(true);
		ItemStack stack = eating ? player.getUseItem() : event.getItemStack();
		// The hand is drawn on the left for a left main arm with the main hand, or a right main
		// arm with the off hand.
		boolean left = (player.getMainArm() == HumanoidArm.LEFT) ^ event.getHand() == InteractionHand.OFF_HAND;
		// Progress counts up from 0 as the remaining use time falls from 92.
		float t = eating ? MelonUse.DURATION - UrgentUse.remaining(player, event.getPartialTick()) : 0;
		double now = player.level().getGameTime() + event.getPartialTick();
		// A new use starts on the first frame, when progress jumps back, or when the hand changes.
		if (eating && (!using || t < previousT - 4.0F || useHand != player.getUsedItemHand())) {
			using = true;
			// Back-dated by t, so the start matches the moment progress was zero.
			useStart = now - t;
			useHand = player.getUsedItemHand();
			sounded = false;
			// When the pantry.melonTest system property is set, spitting follows the main arm and
			// the choice is printed; otherwise one use in ten spits.
			spit = Boolean.getBoolean("pantry.melonTest")
					? player.getMainArm() == HumanoidArm.RIGHT
					: player.getRandom().nextDouble() < MelonUse.SPIT_CHANCE;
			if (Boolean.getBoolean("pantry.melonTest")) {
				System.out.println("MELON_SPIT selected=" + spit + " hand=" + useHand);
			}
		}
		if (eating) previousT = t;

		float enter = eating ? smooth(t, 0, 10) : 0;
		float scale = 0.072F;
		// Resting height, rising back up over 8 ticks after a finished meal.
		float lowered = -0.42F - 0.65F * (1 - smooth((float) (now - finished), 0, 8));
		// While eating, the start height freezes at how far the rise had got when the use began.
		float resumedY = eating ? -0.42F - 0.65F * (1 - smooth((float) (useStart - finished), 0, 8)) : lowered;
		// enter moves the slice from its side rest to the centre over the first 10 ticks.
		float x = Mth.lerp(enter, left ? -0.36F : 0.36F, 0);
		float y = Mth.lerp(enter, resumedY, -0.38F);
		float z = -0.95F;
		float pitch = Mth.lerp(enter, 12, 35);
		if (eating) {
			// Three bites, each bringing one slice edge up to the mouth.
			for (int bite = 0; bite < 3; ++bite) {
				// Bites centre on t 22, 42 and 62; each rises over the 8 ticks before its centre
				// and falls over the 6 after.
				float center = 22 + bite * 20;
				float close = smooth(t, center - 9, center - 1) * (1 - smooth(t, center + 1, center + 7));
				// During an urgent use, keep the slice raised around each bite.
				if (UrgentUse.active(player) && t >= center - 9 && t < center + 11) {
					close = Math.max(close, 0.62F * smooth(t, 0, 13));
				}
				float crack = 75;
				// Bite 0 uses the slice's middle, bites 1 and 2 points 3 units to either side,
				// tilted by the 75-degree pitch and subtracted, so that point reaches the mouth.
				Vector3f offset = new Vector3f(bite == 0 ? 0 : bite == 1 ? -3 * scale : 3 * scale, 2 * scale, 0)
						.rotateX((float) Math.toRadians(crack));
				x = Mth.lerp(close, x, -offset.x);
				y = Mth.lerp(close, y, -0.05F - offset.y);
				z = Mth.lerp(close, z, -0.14F - offset.z);
				pitch = Mth.lerp(close, pitch, crack);
			}
		}

		// After the bites the slice drops by 0.23 between t 65 and 74.
		float lower = eating ? smooth(t, 65, 74) : 0;
		y -= lower * 0.23F;
		if (eating && UrgentUse.active(player)) {
			// Urgent use replaces the pose with a quick raise, chew and drop.
			float real = UrgentUse.real(player, event.getPartialTick());
			float up = UrgentMotion.enter(real);
			float chew = UrgentMotion.chewing(real, 8, 16, 25);
			float slide = 3 * scale * smooth(real, 10, 14) - 6 * scale * smooth(real, 18, 23);
			enter = up;
			pitch = Mth.lerp(up, 12, 75) - 3 * chew;
			x = Mth.lerp(up, left ? -0.36F : 0.36F, slide);
			y = Mth.lerp(up, resumedY, -0.087F) - 0.02F * chew;
			z = Mth.lerp(up, -0.95F, -0.28F) - 0.045F * chew;
			y -= 0.6F * UrgentMotion.exit(real, 28);
		}

		float discard = eating ? smooth(t, 84, 92) : 0;
		y -= discard * 0.62F; z -= discard * 0.10F;
		// Records when progress will reach 92; for example, t 90 gives now + 2, which starts the
		// 8-tick rise of the resting pose.
		if (eating && t >= 90) finished = now + MelonUse.DURATION - t;

		PoseStack pose = event.getPoseStack();
		MultiBufferSource buffers = event.getMultiBufferSource();
		int packedLight = event.getPackedLight();
		pose.pushPose();
		// The attack swing applies only to the hold pose.
		if (!eating) CanHands.attackSwing(player, event, pose);
		pose.pushPose();
		pose.translate(x, y, z);
		pose.mulPose(Axis.XP.rotationDegrees(pitch));
		pose.scale(scale, scale, scale);
		PantryClient.crunchRenderer().draw(stack, eating ? MelonUse.bites(t) : 0,
				pose, buffers, packedLight);
		pose.popPose();

		// Both hands hold the slice while eating; otherwise only the holding hand is drawn.
		for (boolean candidateLeft : new boolean[] {true, false}) {
			if (!eating && candidateLeft != left) continue;
			// Grip point beside the slice, rotated by its pitch and moved with it, so each hand
			// follows the slice.
			Vector3f grip = new Vector3f(((candidateLeft ? -5.9F : 5.9F)) * scale, -0.25F * scale, 0.8F * scale)
					.rotateX((float) Math.toRadians(pitch)).add(x, y, z);
			// The other hand starts from its own rest point and reaches the slice as enter reaches
			// 1.
			if (candidateLeft != left) {
				grip.lerp(new Vector3f(candidateLeft ? -0.5F : 0.5F, -0.9F, -0.55F), 1 - enter);
			}
			CanHands.arm(player, candidateLeft, pose, buffers, packedLight, grip.x, grip.y, grip.z, false);
		}

		// Seeds are spat near the end of a use when chosen at its start.
		if (eating && !UrgentUse.active(player) && spit && t >= 72 && t < 86) {
			if (!sounded) {
				sounded = true;
				player.level().playLocalSound(player.getX(), player.getY(), player.getZ(),
						SoundEvents.LLAMA_SPIT, SoundSource.PLAYERS, 0.2F, 1.8F, false);
			}
			for (int i = 0; i < 3; ++i) {
				// Seeds leave 0.65 ticks apart; k is each seed's age and drives its sideways
				// spread, falling arc and forward travel.
				float k = t - 72 - i * 0.65F;
				if (k < 0) continue;
				pose.pushPose();
				pose.translate((i - 1) * (0.012F + 0.009F * k), -0.055F - 0.007F * k - 0.0025F * k * k,
						-0.13F - 0.13F * k);
				pose.mulPose(Axis.XP.rotationDegrees(k * 45 + i * 35));
				pose.mulPose(Axis.YP.rotationDegrees(i * 50 + k * 13));
				pose.scale(0.012F, 0.012F, 0.008F);
				PantryClient.crunchRenderer().drawMelonSeed(pose, buffers, packedLight);
				pose.popPose();
			}
		}
		pose.popPose();
	}
}
