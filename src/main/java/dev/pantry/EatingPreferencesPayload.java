/*
 * Carries the preference code in a single byte. writeByte keeps only the low 8 bits and
 * readUnsignedByte reads 0–255, so a code of 300 arrives as 44. EatingModes.apply checks the code
 * on arrival.
 */
package dev.pantry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record EatingPreferencesPayload(int code)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<EatingPreferencesPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                    "pantry", "eating_preferences"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EatingPreferencesPayload>
            STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> buffer.writeByte(value.code()),
            buffer -> new EatingPreferencesPayload(buffer.readUnsignedByte()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
