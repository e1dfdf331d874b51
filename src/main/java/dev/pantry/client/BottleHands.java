/*
 * Draws a custom first-person drinking animation in place of vanilla hand rendering while a drink
 * is in use. Elapsed use is mapped onto an 82-unit timeline, and eased windows on that timeline
 * drive the bottle's position, pitch and fill, the cap's removal and spin, and both arms' grip
 * points. Honey and ominous bottles vary the motion, and urgent use overrides the timing.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.pantry.BottleUse;
import dev.pantry.EatingModes;
import dev.pantry.UrgentUse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/** Replaces the first-person hand rendering while a bottle is being drunk. */
@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class BottleHands {
    private static final float SCALE = 3F / 64F;

    /**
     * Feeds smooth the fraction of the start-to-end window that has been reached; start 18, end 30
     * and progress 24 give 0.5. Each stage below is one such window on the 0..82 timeline.
     */
    private static float ease(float progress, float start, float end) {
        return CanRenderer.smooth((progress - start) / (end - start));
    }

    @SubscribeEvent
    public static void render(RenderHandEvent event) {
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) {
            return;
        }
        var player = Minecraft.getInstance().player;
        if (player == null || !player.isUsingItem() || !BottleUse.isDrink(player.getUseItem())) {
            return;
        }
        // Cancelled for both hands' events; only the used hand's event gets past the next check,
        // and it draws both arms itself.
        event.setCanceled(true);
        if (event.getHand() != player.getUsedItemHand()) {
            return;
        }

        ItemStack stack = player.getUseItem();
        // With duration 32 and 16 remaining, (32 - 16) * 82 / 32 = 41; the partial tick keeps the
        // timeline moving between ticks.
        float progress = Mth.clamp((BottleUse.duration(stack)
                - UrgentUse.remaining(player, event.getPartialTick())) * BottleUse.DURATION / BottleUse.duration(stack), 0F, BottleUse.DURATION);
        // 0 is regular, 1 honey and 2 ominous; the later branches key on this.
        int form = stack.is(Items.HONEY_BOTTLE) ? 1 : stack.is(Items.OMINOUS_BOTTLE) ? 2 : 0;
        float neck = BottleRenderer.neck(form);

        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffer = event.getMultiBufferSource();
        int light = event.getPackedLight();
        boolean main = player.getUsedItemHand() == InteractionHand.MAIN_HAND;
        // True when the item is in the left-side hand: main hand with a left main arm, or off hand
        // with a right one. The X flip then covers everything until the final pop.
        boolean mirrored = !(main == (player.getMainArm() == HumanoidArm.RIGHT));
        pose.pushPose();
        if (mirrored) {
            pose.scale(-1F, 1F, 1F);
        }

        // Rises over 18..30 as the bottle is raised and falls over 71..77, taking the pitch from
        // 12 to 118 degrees and back.
        float lift = ease(progress, 18F, 30F) * (1F - ease(progress, 71F, 77F));
        float bodyX = Mth.lerp(lift, 12F, 118F);
        if (form == 1) {
            // Honey gets three 3-degree sine nudges, each 6 units long, starting at 28, 43 and 58,
            // which match its three drain steps.
            for (float pulse : new float[]{28F, 43F, 58F}) {
                if (progress > pulse && progress < pulse + 6F) {
                    bodyX += 3F * (float) Math.sin((progress - pulse) / 6F * Math.PI);
                }
            }
        }
        float x = Mth.lerp(lift, 0.12F, 0.035F);
        float y = Mth.lerp(lift, -0.17F, -0.23F);
        float z = Mth.lerp(lift, -0.9F, -0.26F);
        float sweep = ease(progress, 0F, 8F);
        float pour = ease(progress, 79F, 82F);
        if (form == 2) {
            y += 0.24F * (1F - lift);
        }
        // The bottle sweeps in from x 0.48 over 0..8 and returns there while pouring over 79..82;
        // y starts 0.20 low and sinks a further 0.17 while pouring.
        x = Mth.lerp(pour, Mth.lerp(sweep, 0.48F, x), 0.48F);
        z = Mth.lerp(sweep, -0.65F, z);
        y -= 0.20F * (1F - sweep) + 0.17F * pour;
        // Ominous bottles instead tip forward from 71: when both eases reach 1, the pitch ends at
        // 20 - 115 = -95 degrees.
        if (form == 2 && progress >= 71F) {
            float point = ease(progress, 71F, 76F);
            float spoon = ease(progress, 76F, 82F);
            x = Mth.lerp(point, 0.035F, 0.20F) + spoon * 0.10F;
            y = Mth.lerp(point, -0.23F, -0.35F) - spoon * 1.65F;
            z = Mth.lerp(point, -0.26F, -0.75F) - spoon * 0.65F;
            bodyX = Mth.lerp(point, 118F, 20F) - spoon * 115F;
        }

        float fill = 1F - ease(progress, 28F, 71F);
        if (form == 1) {
            fill = 1F - (ease(progress, 28F, 34F) + ease(progress, 43F, 49F) + ease(progress, 58F, 64F)) / 3F;
        }
        boolean urgent = UrgentUse.active(player);
        float urgentReal = urgent ? UrgentUse.real(player, event.getPartialTick()) : 0F;
        float urgentTotal = urgent ? UrgentUse.total(player) : 0F;
        // Urgent use runs on real time instead: the bottle is raised over 1..6 and lowered over
        // the last 4 units, with 12 more degrees of tilt in between.
        if (urgent) {
            float raise = UrgentMotion.ease(urgentReal, 1F, 6F);
            float hold = UrgentMotion.ease(urgentReal, urgentTotal - 4F, urgentTotal);
            lift = raise * (1F - hold);
            bodyX = Mth.lerp(raise, 12F, 108F);
            bodyX += 12F * UrgentMotion.ease(urgentReal, 6F, urgentTotal - 5F); // main sip
            bodyX = Mth.lerp(hold, bodyX, 12F);
            x = Mth.lerp(raise, 0.30F, 0.035F) + 0.24F * hold;
            y = Mth.lerp(raise, -0.42F, -0.23F) - 0.32F * hold;
            z = Mth.lerp(raise, -0.75F, -0.26F) - 0.42F * hold;
            fill = 1F - UrgentMotion.ease(urgentReal, 6F, urgentTotal - 4F);
        }

        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.XP.rotationDegrees(bodyX));
        pose.scale(SCALE, SCALE, SCALE);
        pose.translate(0F, -neck, 0F);
        float relativeX = bodyX - player.getXRot();
        // Time spent raised, in units of 20: progress 48 gives 1.5, and past 71 it holds at 2.65.
        double startup = Math.max(0F, Math.min(progress, 71F) - 18F) / 20.0;
        PantryClient.bottleRenderer().body(pose, buffer, light, BottleUse.color(stack), fill, relativeX,
                form, startup);
        pose.popPose();

        double railX = Math.toRadians(bodyX);
        float side = form == 2 ? 0.24F : 0.265F;
        // The hand sits this far along the tilted bottle axis, about 0.253 for regular bottles and
        // 0.375 for ominous ones; the cos and sin terms make it follow the pitch.
        float hand = (form == 2 ? 8.0F : 5.4F) * SCALE;
        float gripX = x + side;
        float gripY = y - hand * (float) Math.cos(railX);
        float gripZ = z - hand * (float) Math.sin(railX);
        if (form == 2 && progress >= 76F) {
            float support = ease(progress, 76F, 82F);
            gripX = Mth.lerp(support, 0.44F, 0.48F);
            gripY = Mth.lerp(support, -0.35F - hand * (float) Math.cos(Math.toRadians(20F)), -0.65F);
            gripZ = Mth.lerp(support, -0.75F - hand * (float) Math.sin(Math.toRadians(20F)), -0.55F);
        }
        CanHands.arm(player, false, pose, buffer, light, gripX, gripY, gripZ, mirrored);

        // The cap comes off over 7..16 and goes back on over 74..79, except on ominous bottles;
        // the sine term lifts it in a 0.10 arc that peaks halfway.
        float remove = ease(progress, 7F, 16F) * (form == 2 ? 1F : (1F - ease(progress, 74F, 79F)));
        float capX = Mth.lerp(remove, x, -0.39F);
        float capY = Mth.lerp(remove, y, -0.31F) + 0.10F * (float) Math.sin(remove * Math.PI);
        float capZ = Mth.lerp(remove, z, -0.74F);
        float spin = 300F * ease(progress, 2F, 11F) - (form == 2 ? 0F : 300F * ease(progress, 78F, 81F));
        if (urgent) {
            float mainRemove = UrgentMotion.ease(urgentReal, 1F, 3F);
            float mainHand = UrgentMotion.ease(urgentReal, urgentTotal - 3F, urgentTotal - 1F);
            remove = mainRemove * (1F - mainHand);
            capX = x - 0.14F * remove;
            capY = y + 0.06F * remove;
            capZ = z - 0.04F * remove;
            spin = 210F * (UrgentMotion.ease(urgentReal, 0F, 3F) - mainHand);
        }
        if (form == 2) {
            capY -= ease(progress, 74F, 81F) * 1.4F;
            capZ -= ease(progress, 74F, 81F) * 0.4F;
        }
        pose.pushPose();
        pose.translate(capX, capY, capZ);
        pose.mulPose(Axis.XP.rotationDegrees(Mth.lerp(remove, bodyX, 10F)));
        pose.scale(SCALE, SCALE, SCALE);
        PantryClient.bottleRenderer().cap(pose, buffer, light, spin, form);
        pose.popPose();

        // The other arm holds the cap from 0..6 until 79..82, or from 74 for ominous bottles,
        // lerping from its rest point (-0.45, -0.60, -0.55).
        float hold = ease(progress, 0F, 6F) * (1F - ease(progress, form == 2 ? 74F : 79F, 82F));
        float heldCapY = form == 2 && progress >= 74F ? -0.31F : capY;
        float heldCapZ = form == 2 && progress >= 74F ? -0.74F : capZ;
        CanHands.arm(player, true, pose, buffer, light,
                Mth.lerp(hold, -0.45F, capX - 0.16F), Mth.lerp(hold, -0.60F, heldCapY + 0.015F),
                Mth.lerp(hold, -0.55F, heldCapZ + 0.025F), mirrored);
        pose.popPose();
    }
}
