/*
 * Stand-in for Minecraft's RegistryFriendlyByteBuf: a growable byte buffer written at one end and
 * read from the other.
 */
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.core.HolderLookup;

public class RegistryFriendlyByteBuf {
    private byte[] bytes = new byte[32];
    private int writerIndex;
    private int readerIndex;

    /**
     * Fixed built-in provider; Minecraft returns the buffer's own registry access.
     */
    public HolderLookup.Provider registryAccess() { return HolderLookup.Provider.BUILT_IN; }

    public RegistryFriendlyByteBuf writeByte(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public short readUnsignedByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return (short) (bytes[readerIndex++] & 0xFF);
    }

    public RegistryFriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift);
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | readUnsignedByte();
        return value;
    }

    /**
     * Length is a four-byte int, uncapped; Minecraft writes a capped VarInt.
     */
    public RegistryFriendlyByteBuf writeUtf(String text) {
        byte[] utf = text.getBytes(StandardCharsets.UTF_8);
        writeInt(utf.length);
        for (byte b : utf) writeByte(b);
        return this;
    }

    public String readUtf() {
        byte[] utf = new byte[readInt()];
        for (int i = 0; i < utf.length; i++) utf[i] = (byte) readUnsignedByte();
        return new String(utf, StandardCharsets.UTF_8);
    }

}
