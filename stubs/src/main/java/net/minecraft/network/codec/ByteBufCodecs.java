/*
 * Stand-in for Minecraft's ByteBufCodecs: a codec's JSON sent as one string.
 */
package net.minecraft.network.codec;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        // Sends JSON text without registries; Minecraft sends registry-aware NBT.
        return StreamCodec.of((buffer, value) -> buffer.writeUtf(codec.encode(value).toString()),
                buffer -> codec.decode(JsonParser.parseString(buffer.readUtf())));
    }
}
