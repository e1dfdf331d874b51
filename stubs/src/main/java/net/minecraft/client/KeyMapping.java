/*
 * Stand-in for Minecraft's KeyMapping: a named key binding that is held down and counts its
 * presses. The stand-in game presses keys through setDown, as the window's key events would.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = type.getOrCreate(key);
        this.category = category;
    }

    public KeyMapping(String name, int key, String category) { this(name, InputConstants.Type.KEYSYM, key, category); }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public InputConstants.Key getKey() { return key; }

    public boolean isDown() { return down; }

    /** A press counts one click; a release only lets go. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
