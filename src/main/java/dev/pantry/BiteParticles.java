/*
 * Sprays item-textured crumbs in front of the local player's face for one bite, on the client
 * only. It records the bite with UrgentUse before asking whether urgent use is active. Urgent use
 * raises the count from five to seven and narrows the vertical spread.
 */
package dev.pantry;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class BiteParticles {
    private BiteParticles() {}

    public static void burst(Player player, ItemStack source) {
        if (!player.level().isClientSide || !player.isLocalPlayer() || source.isEmpty()) return;
        UrgentUse.noteBite(player);
        boolean urgent = UrgentUse.active(player);
        // A one-item copy keeps the particle option apart from the stack being eaten.
        ItemStack particleStack = source.copy();
        particleStack.setCount(1);
        ItemParticleOption option = new ItemParticleOption(ParticleTypes.ITEM, particleStack);
        float pitch = (float) Math.toRadians(-player.getXRot());
        float yaw = (float) Math.toRadians(-player.getYRot());
        for (int i = 0; i < (urgent ? 7 : 5); i++)  {
            Vec3 drift = new Vec3((player.getRandom().nextFloat() - 0.5) * 0.1, Math.random() * 0.1 + 0.1, 0)
                    .xRot(pitch).yRot(yaw);
            double down = urgent ? -0.3 - player.getRandom().nextFloat() * 0.25
                    : -player.getRandom().nextFloat() * 0.6 - 0.3;
            // Offsets are built in view space, 0.6 ahead of the eye and 0.3 to 0.9 below it (0.3
            // to 0.55 when urgent), then rotated by the negated pitch and yaw into world space.
            Vec3 position = new Vec3((player.getRandom().nextFloat() - 0.5) * 0.3, down, 0.6)
                    .xRot(pitch).yRot(yaw).add(player.getX(), player.getEyeY(), player.getZ());
            player.level().addParticle(option, position.x, position.y, position.z, drift.x, drift.y + 0.05, drift.z);
        }
        if (Boolean.getBoolean("pantry.particleTest")) System.out.println("PANTRY_BITE_PARTICLES " + source.getItem() + " count=" + (urgent ? 7 : 5));
    }
}
