/*
 * Stand-in for Minecraft's NBT Tag: here any saved value is a JSON tree.
 */
package net.minecraft.nbt;

import com.google.gson.JsonElement;

public interface Tag {
    byte TAG_COMPOUND = 10;

    JsonElement json();
}
