/*
 * Draws dried kelp in first person in the custom mode, whether simply held or being eaten, and
 * cancels the normal hand render. The kelp is held at a pinch point that KelpRenderer.bite moves
 * toward the mouth in two pulses. The arm is drawn at a palm point six model units along the kelp,
 * so it follows the kelp. Eating uses a 16-tick clock, and the mesh stage comes from
 * KelpUse.stage.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.pantry.EatingModes;
import dev.pantry.KelpUse;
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

/** Renders dried kelp in first person, both while held and while being eaten. */
@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class KelpHands {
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

        boolean eating = player.isUsingItem() && KelpUse.isKelp(player.getUseItem());
        // A held kelp is left to Punchy's own hold pose when that is active.
        if (!eating && PunchyCompat.usesPunchyHold()) {
            return;
        }
        if (eating && event.getHand() != player.getUsedItemHand()) {
            return;
        }
        ItemStack stack = eating ? player.getUseItem() : event.getItemStack();
        // Skips when the stack is not kelp, or when the player is using some other item.
        if (!KelpUse.isKelp(stack) || player.isUsingItem() && !eating) {
            return;
        }
        event.setCanceled(true);

        float time = eating ? KelpUse.DURATION - UrgentUse.remaining(player, event.getPartialTick()) : 0F;
        boolean mainSide = player.getMainArm() == HumanoidArm.LEFT ^ event.getHand() == InteractionHand.OFF_HAND;
        float scale = 0.028F;
        Quaternionf wrist = new Quaternionf().rotationY((float) Math.PI / 2F);
        Vector3f pinch = new Vector3f(0.30F, -0.34F, -0.70F);
        float attack = eating ? KelpRenderer.bite(time) : 0F;
        // Before tick 9 the bitten point is 7 units along the kelp; after that it is the kelp's
        // origin. Note that mul changes this vector in place.
        Vector3f segmentGrip = new Vector3f(time < 9F ? -7F : 0F, 0.5F, 0F);
        // Places the bitten point at the mouth: after scaling and the 90 degree turn, the early
        // grip (-7, 0.5, 0) becomes (0, 0.014, 0.196), giving (0, -0.234, -0.416).
        Vector3f openHand = new Vector3f(0.0F, -0.22F, -0.22F)
                .sub(segmentGrip.mul(scale).rotate(wrist));
        pinch.lerp(openHand, attack);
        // After the turn this becomes (0, 0.014, -0.168) added to the pinch.
        Vector3f palm = new Vector3f(6F, 0.5F, 0F).mul(scale).rotate(wrist).add(pinch);

        PoseStack pose = event.getPoseStack();
        PantryBuffers buffers = new PantryBuffers(event.getMultiBufferSource(), true);
        int light = CanHands.firstPersonLight(event);
        pose.pushPose();
        CanHands.equip(event, pose);
        // The attack swing applies only to held kelp, so eating is not disturbed by swings.
        if (!eating) {
            CanHands.attackSwing(player, event, pose);
        }
        if (mainSide) {
            pose.scale(-1.0F, 1.0F, 1.0F);
        }
        pose.pushPose();
        pose.translate(pinch.x, pinch.y, pinch.z);
        pose.mulPose(wrist);
        pose.scale(scale, scale, scale);
        KelpRenderer.draw(eating ? KelpUse.stage(time) : 0, pose, buffers, light);
        pose.popPose();
        // Always uses the right-arm model; the mirror applied earlier moves it to the left side.
        CanHands.arm(player, false, pose, buffers, light, palm.x, palm.y, palm.z, mainSide);
        pose.popPose();
    }
}
