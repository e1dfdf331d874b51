/*
 * Stand-in for Minecraft's LocalPlayer: the client's own player.
 */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level) { super(level); }

    @Override public boolean isLocalPlayer() { return true; }

    /** Shows the message above the hotbar when overlay is set, else in the chat. */
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) Minecraft.getInstance().gui.setOverlayMessage(message, false);
        else Minecraft.getInstance().gui.chat.add(message);
    }
}
