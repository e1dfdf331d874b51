/*
 * Adds yaw, pitch and roll offsets to the first-person camera each frame while custom eating is
 * on. During a tainted use with preparation, PotatoCamera supplies the offsets from elapsed use
 * time; after that they fade to zero over six ticks. A small pitch nudge follows each bite and,
 * for drinks or milk, three sip contacts. The static state follows one local player and is cleared
 * when the mode is off, the player changes, or the view isn't first person.
 */
package dev.pantry.client;

import dev.pantry.BottleUse;
import dev.pantry.EatingModes;
import dev.pantry.TaintedUse;
import dev.pantry.UrgentUse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Manual, damped local-player roll/pitch/yaw for custom eating feedback. */
@EventBusSubscriber(modid = "pantry", value = Dist.CLIENT)
public final class TaintedCamera {
    private static LocalPlayer owner;
    /**
     * A negative release means the fade hasn't started yet.
     */
    private static float yaw, pitch, roll, release = -1;

    static void reset() { owner = null; roll = pitch = yaw = 0f; release = -1f; }
    private static float ease(float t, float a, float b) { return CanRenderer.smooth((t - a) / (b - a)); }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        EatingLifecycle.check();
        if (!EatingModes.custom(Minecraft.getInstance().player)) { reset(); return; }
        var mc = Minecraft.getInstance(); var player = mc.player;
        if (owner != player) { owner = player; roll = pitch = yaw = 0; release = -1; }
        if (player == null || !mc.options.getCameraType().isFirstPerson() || mc.getCameraEntity() != player) { roll = pitch = yaw = 0; release = -1; return; }
        float now = player.tickCount + (float) event.getPartialTick(), weight = 1f;
        if (player.isUsingItem() && TaintedUse.isTainted(player.getUseItem()) && TaintedUse.preparation(player.getUseItem(), player) > 0) {
            // Elapsed use time is the full duration minus the remaining part, counted with the
            // partial tick.
            float elapsed = TaintedUse.duration(player.getUseItem(), player) - UrgentUse.remaining(player, (float) event.getPartialTick());
            float[] value = PotatoCamera.offsets(elapsed); yaw = value[0]; pitch = value[1]; roll = value[2]; release = -1;
        } else {
            if (release < 0) release = now;
            // Example: release at 100 and now at 103 gives weight 1 − ease at the halfway point;
            // from tick 106 the offsets are zeroed.
            weight = 1f - ease(now, release, release + 6f);
            if (weight <= 0) roll = pitch = yaw = 0;
        }
        event.setYaw(event.getYaw() + yaw * weight);
        event.setPitch(event.getPitch() + pitch * weight);
        event.setRoll(event.getRoll() + roll * weight);
        float age = UrgentUse.biteAge(player, (float) event.getPartialTick());
        // Rises over bite ages 0 to 2 and falls over 2 to 7.
        float bite = UrgentMotion.ease(age, 0, 2) * (1 - UrgentMotion.ease(age, 2, 7));
        float sip = 0f;
        if (UrgentUse.active(player) && (BottleUse.isDrink(player.getUseItem()) || player.getUseItem().is(Items.MILK_BUCKET))) {
            float r = UrgentUse.real(player, (float) event.getPartialTick());
            // Sip contacts at real times 9, 17 and 24, each rising over two ticks and falling over
            // the next five.
            for (float contact : new float[]{9f, 17f, 24f}) sip += UrgentMotion.ease(r, contact, contact + 2) * (1 - UrgentMotion.ease(r, contact + 2, contact + 7));
        }
        event.setPitch(event.getPitch() + .22f * bite + .07f * sip);
    }
}
