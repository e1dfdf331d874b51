/*
 * Stand-in for Minecraft's Abilities of a player's game mode.
 */
package net.minecraft.world.entity.player;

public final class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
}
