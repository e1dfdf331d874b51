/*
 * Stand-in for Minecraft's PlayerModelPart: the skin's outer layer parts a player may hide.
 */
package net.minecraft.world.entity.player;

public enum PlayerModelPart { CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT }
