/*
 * Stand-in for Minecraft's GameRenderer: one frame. The camera's angles go through ViewportEvent;
 * in first person the hands are drawn, then every entity through its renderer (the local player
 * only when seen in third person). What a frame draws is recorded in its buffer source, and the
 * frame's camera angles are kept.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    public static final int FULL_BRIGHT = 0xF000F0;
    private final Minecraft minecraft;
    private final ItemInHandRenderer itemInHandRenderer;
    public MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
    public float cameraYaw, cameraPitch, cameraRoll;

    public GameRenderer(Minecraft minecraft, ItemInHandRenderer itemInHandRenderer) {
        this.minecraft = minecraft;
        this.itemInHandRenderer = itemInHandRenderer;
    }

    public void render(float partialTick) {
        var player = minecraft.player;
        buffers = new MultiBufferSource.BufferSource();
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(partialTick,
                player.getViewYRot(partialTick), player.getViewXRot(partialTick), 0F));
        cameraYaw = angles.getYaw();
        cameraPitch = angles.getPitch();
        cameraRoll = angles.getRoll();
        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
        Vec3 eye = new Vec3(Mth.lerp(partialTick, player.xo, player.getX()), Mth.lerp(partialTick, player.yo, player.getY())
                + player.getEyeHeight(), Mth.lerp(partialTick, player.zo, player.getZ()));
        Vec3 camera = firstPerson ? eye : eye.subtract(player.getLookAngle().scale(4.0));
        minecraft.getEntityRenderDispatcher().prepare(camera, cameraYaw, cameraPitch);
        if (firstPerson) itemInHandRenderer.renderHandsWithItems(partialTick, new PoseStack(), buffers, player, FULL_BRIGHT);
        for (Entity entity : minecraft.level.entities()) {
            if (entity == player && firstPerson) continue;
            minecraft.getEntityRenderDispatcher().render(entity, partialTick, new PoseStack(), buffers, FULL_BRIGHT);
        }
        buffers.endBatch();
    }
}
