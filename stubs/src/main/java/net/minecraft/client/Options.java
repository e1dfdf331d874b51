/*
 * Stand-in for Minecraft's Options: the key bindings, the camera type and the main hand.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.world.entity.HumanoidArm;
import org.lwjgl.glfw.GLFW;

public final class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement");
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private HumanoidArm mainHand = HumanoidArm.RIGHT;

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType type) { cameraType = type; }

    public HumanoidArm getMainHand() { return mainHand; }

    public void setMainHand(HumanoidArm arm) { mainHand = arm; }
}
