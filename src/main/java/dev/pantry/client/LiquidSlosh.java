/*
 * Turns a player's head turning into two slosh angles through a damped spring kept per player.
 * begin must set the player on the current thread before angles is called, and end clears it. With
 * no player set, or while the player uses an item, angles returns zeros. State is stepped once per
 * elapsed game tick, so repeated calls within a tick return the same values.
 */
package dev.pantry.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class LiquidSlosh {
	private static final ThreadLocal<Player> OWNER = new ThreadLocal<>();
	/**
	 * Weak keys let a player's state go once the player is no longer referenced.
	 */
	private static final Map<Player, Motion> STATES = new WeakHashMap<>();

	static void reset() {
		OWNER.remove();
		STATES.clear();
	}

	/** Establishes the player whose simulation supplies this render pass. */
	public static void begin(Player player) {
		OWNER.set(player);
	}

	/** Clears the player set by {@link #begin}. */
	public static void end() {
		OWNER.remove();
	}

	/** Returns the X/Z slosh angles for the current player. */
	public static float[] angles() {
		Player player = OWNER.get();
		if (player == null || player.isUsingItem()) {
			return new float[] {0, 0};
		}
		Motion motion = STATES.computeIfAbsent(player, Motion::new);
		int ticks = player.tickCount - motion.tick;
		if (ticks > 0) {
			float yawVelocity = Mth.wrapDegrees(player.getYRot() - motion.yaw);
			float pitchVelocity = player.getXRot() - motion.pitch;
			// After a gap of more than 10 ticks the motion restarts at rest instead of replaying
			// stale rotation.
			if (ticks > 10) {
				motion.x = motion.z = motion.vx = motion.vz = 0;
			} else {
				// Rotation since the last update, clamped to 35 degrees, adds velocity once; a
				// 50-degree yaw adds 4.2.
				motion.vx += Mth.clamp(yawVelocity, -35, 35) * 0.12F;
				motion.vz += Mth.clamp(pitchVelocity, -35, 35) * 0.12F;
				// Each tick a stiffness of 0.16 pulls the velocity back toward zero offset, a
				// factor of 0.76 damps it, and the angles stay within 8.
				for (int i = 0; i < ticks; ++i) {
					motion.vx = (motion.vx - motion.x * 0.16F) * 0.76F;
					motion.vz = (motion.vz - motion.z * 0.16F) * 0.76F;
					motion.x = Mth.clamp(motion.x + motion.vx, -8, 8);
					motion.z = Mth.clamp(motion.z + motion.vz, -8, 8);
				}
			}
			motion.tick = player.tickCount;
			motion.yaw = player.getYRot();
			motion.pitch = player.getXRot();
		}
		return new float[] {motion.x, motion.z};
	}

	private static final class Motion {
		int tick; float yaw; float pitch; float x; float z; float vx; float vz;

		Motion(Player player) {
			tick = player.tickCount; yaw = player.getYRot(); pitch = player.getXRot();
		}
	}

}
