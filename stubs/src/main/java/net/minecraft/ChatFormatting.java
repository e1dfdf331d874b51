/*
 * Stand-in for Minecraft's ChatFormatting: text colours, kept as names.
 */
package net.minecraft;

public enum ChatFormatting { GRAY, DARK_GREEN, GOLD, YELLOW, RED, WHITE }
