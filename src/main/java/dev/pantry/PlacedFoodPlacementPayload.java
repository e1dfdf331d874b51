/*
 * Carries a food placement request as a custom payload: the hand, a display flag and a count,
 * packed into two bytes.
 */
package dev.pantry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlacedFoodPlacementPayload(boolean offhand, boolean display, int count) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PlacedFoodPlacementPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pantry", "place_food"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlacedFoodPlacementPayload> STREAM_CODEC =
            StreamCodec.of((buffer, payload) -> {
                // Both booleans share one byte, using bit value 1 for offhand and 2 for display;
                // offhand plus display writes 3.
                buffer.writeByte((payload.offhand ? 1 : 0) | (payload.display ? 2 : 0));
                buffer.writeByte(payload.count);
            }, buffer -> {
                // Both bytes are read back unsigned, so count round-trips only for values 0 to
                // 255.
                int flags = buffer.readUnsignedByte();
                return new PlacedFoodPlacementPayload((flags & 1) != 0, (flags & 2) != 0, buffer.readUnsignedByte());
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
