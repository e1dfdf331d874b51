/*
 * Stand-in for Minecraft's EntityModelSet; item renderers only pass it on.
 */
package net.minecraft.client.model.geom;

public class EntityModelSet {}
