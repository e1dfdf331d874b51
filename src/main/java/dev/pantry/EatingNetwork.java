/*
 * Registers two client-to-server payloads under protocol version "1". Each handler uses
 * enqueueWork to defer its action onto the main thread, then applies the sender's preference code
 * or places food from a key press. The send helpers only queue a packet to the server and always
 * return true, whatever happens to it.
 */
package dev.pantry;

import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Server registration and client preference/action senders. */
public final class EatingNetwork {
    private EatingNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(
                EatingPreferencesPayload.TYPE,
                EatingPreferencesPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        EatingModes.apply(context.player(), payload.code())));
        registrar.playToServer(
                PlacedFoodPlacementPayload.TYPE,
                PlacedFoodPlacementPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        PlacedAppleEvents.placeFromKey(context.player(),
                                payload.offhand(), payload.display(),
                                payload.count())));
    }

    public static boolean send(int code) {
        PacketDistributor.sendToServer(new EatingPreferencesPayload(code));
        return true;
    }

    public static boolean sendPlacement(boolean offhand, boolean display, int count) {
        PacketDistributor.sendToServer(
                new PlacedFoodPlacementPayload(offhand, display, count));
        return true;
    }
}
