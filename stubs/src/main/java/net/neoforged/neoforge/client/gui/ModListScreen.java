/*
 * Stand-in for NeoForge's mod list screen: its config button opens the screen a mod's container
 * hands out through IConfigScreenFactory.
 */
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import standin.Loader;

public class ModListScreen extends Screen {
    private final Screen parent;

    public ModListScreen(Screen parent) {
        super(Component.translatable("fml.menu.mods.title"));
        this.parent = parent;
    }

    /** Presses the config button of the mod; false when the mod offers no settings screen. */
    public boolean openConfig(String modId) {
        ModContainer mod = Loader.MODS.get(modId);
        if (mod == null) return false;
        return mod.getCustomExtension(IConfigScreenFactory.class).map(factory -> {
            minecraft.setScreen(factory.createScreen(mod, this));
            return true;
        }).orElse(false);
    }

    @Override public void onClose() { minecraft.setScreen(parent); }
}
