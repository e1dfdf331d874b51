/*
 * Stand-in for Mojang's InputConstants: kinds of input and a key of one kind.
 */
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public record Key(Type type, int value) {
        public int getValue() { return value; }
        public Type getType() { return type; }
    }
}
