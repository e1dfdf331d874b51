/*
 * While the local player eats a poisonous potato in first person under custom eating mode, this
 * adds a timed sway to the camera's yaw, pitch and roll. When eating stops, the last sway fades
 * out over six ticks. The offsets are static state tied to one player and are cleared when the
 * player changes, when the view leaves first person or when the mode is off.
 */
package dev.pantry.client;

import dev.pantry.EatingModes;
import dev.pantry.PotatoUse;
import dev.pantry.UrgentUse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class PotatoCamera {
    /**
     * A different LocalPlayer instance clears the stored offsets so that nothing carries over to
     * it.
     */
    private static LocalPlayer owner;
    private static float yaw;
    private static float pitch;
    private static float roll;
    /**
     * -1 means no fade is running; any other value is the tick at which the fade began.
     */
    private static float release = -1.0F;

    static void reset() {
        owner = null;
        roll = 0.0F;
        pitch = 0.0F;
        yaw = 0.0F;
        release = -1.0F;
    }

    /**
     * Turns the tick's position within [start, end] into a fraction for CanRenderer.smooth; tick
     * 17 in 10..24 passes 0.5.
     */
    private static float ease(float tick, float start, float end) {
        return CanRenderer.smooth((tick - start) / (end - start));
    }

    public static float[] offsets(float tick) {
        // One ease over 10–24, minus twice an ease over 30–46, plus an ease over 50–60: if each
        // ease runs from 0 to 1, look goes 0 → 1 → -1 → 0. Yaw swings 6° and roll 0.6° with it,
        // while pitch dips 2.5° over 6–60 and 3.5° over 64–100.
        float look = ease(tick, 10.0F, 24.0F) - 2.0F * ease(tick, 30.0F, 46.0F) + ease(tick, 50.0F, 60.0F);
        return new float[]{
                6.0F * look,
                2.5F * (ease(tick, 6.0F, 20.0F) - ease(tick, 46.0F, 60.0F)) + 3.5F * (ease(tick, 64.0F, 78.0F) - ease(tick, 86.0F, 100.0F)),
                0.6F * look
        };
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        // Runs on every camera update, before the mode check.
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) {
            reset();
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (owner != player) {
            owner = player;
            roll = 0.0F;
            pitch = 0.0F;
            yaw = 0.0F;
            release = -1.0F;
        }
        // In third person, or when the view belongs to another entity, the offsets are cleared and
        // nothing is added.
        if (player == null || !minecraft.options.getCameraType().isFirstPerson()
                || minecraft.getCameraEntity() != player) {
            roll = pitch = yaw = 0.0F;
            release = -1.0F;
            return;
        }
        float weight = 1.0F;
        float tick = player.tickCount + (float) event.getPartialTick();
        if (player.isUsingItem() && player.getUseItem().is(Items.POISONOUS_POTATO)) {
            // Elapsed use time is the potato's full duration minus the ticks still remaining,
            // including the partial tick, so the sway follows use progress rather than tickCount.
            float elapsed = PotatoUse.duration(player.getUseItem()) - UrgentUse.remaining(player, (float) event.getPartialTick());
            float[] angles = offsets(elapsed);
            yaw = angles[0];
            pitch = angles[1];
            roll = angles[2];
            release = -1.0F;
        } else {
            // Fade the last offsets out over six ticks after the potato stops being used.
            if (release < 0.0F) release = tick;
            // weight falls from 1 as the eased fraction of the six-tick fade grows; once it
            // reaches zero the offsets are cleared.
            weight -= ease(tick, release, release + 6.0F);
            if (weight <= 0.0F) roll = pitch = yaw = 0.0F;
        }
        // The offsets are added to the angles computed before this handler, so they stack on
        // normal mouse look.
        event.setYaw(event.getYaw() + yaw * weight);
        event.setPitch(event.getPitch() + pitch * weight);
        event.setRoll(event.getRoll() + roll * weight);
    }
}
