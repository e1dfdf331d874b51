/*
 * Stand-in for Minecraft's Gui: keeps the message shown above the hotbar and the chat lines, so a
 * run can read what the player was told.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class Gui {
    private Component overlayMessage;
    public final List<Component> chat = new ArrayList<>();

    public void setOverlayMessage(Component message, boolean animate) { overlayMessage = message; }

    public Component getOverlayMessage() { return overlayMessage; }
}
