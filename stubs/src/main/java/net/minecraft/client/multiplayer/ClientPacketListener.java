/*
 * Stand-in for Minecraft's ClientPacketListener: the client's end of its connection.
 */
package net.minecraft.client.multiplayer;

public final class ClientPacketListener {}
