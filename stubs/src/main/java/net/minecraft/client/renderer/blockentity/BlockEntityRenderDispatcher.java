/*
 * Stand-in for Minecraft's BlockEntityRenderDispatcher; item renderers only pass it on.
 */
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {}
