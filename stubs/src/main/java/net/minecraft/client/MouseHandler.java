/*
 * Stand-in for Minecraft's MouseHandler: the wheel turns the selected hotbar slot.
 */
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public void onScroll(long window, double horizontal, double vertical) {
        if (vertical == 0 || minecraft.player == null || minecraft.screen != null) return;
        var inventory = minecraft.player.getInventory();
        inventory.selected = Math.floorMod(inventory.selected - (int) Math.signum(vertical), 9);
    }
}
