/*
 * Stand-in for NeoForge's PacketDistributor. A payload for the server is encoded with its stream
 * codec, decoded again and handed to its handler with the server's player, as the integrated
 * server would receive it.
 */
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** The connection's server end: the player whose client sends. Null while not connected. */
    public static Supplier<Player> serverPlayer;

    public static void sendToServer(CustomPacketPayload payload) {
        if (serverPlayer == null) throw new IllegalStateException("Not connected to a server");
        deliver(payload, PayloadRegistrar.TO_SERVER.get(payload.type().id()), serverPlayer.get());
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload,
            PayloadRegistrar.Registration<T> registration, Player player) {
        if (registration == null) throw new IllegalArgumentException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        registration.handler().handle(received, new IPayloadContext() {
            @Override public Player player() { return player; }

            @Override public CompletableFuture<Void> enqueueWork(Runnable work) {
                work.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
