/*
 * Stand-in for NeoForge's IConfigScreenFactory: the extension point through which the mod list's
 * config button opens a mod's settings screen.
 */
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen modListScreen);
}
