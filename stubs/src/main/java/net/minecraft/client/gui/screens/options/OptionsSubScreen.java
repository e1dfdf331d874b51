/*
 * Stand-in for Minecraft's OptionsSubScreen: a settings page whose options fill a list in rows of
 * two, with a Done button that returns to the screen it came from.
 */
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class OptionsSubScreen extends Screen {
    protected final Screen lastScreen;
    protected final Options options;
    protected OptionsList list;

    public OptionsSubScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        list = new OptionsList(width, height);
        addOptions();
        for (AbstractWidget widget : list.widgets()) addRenderableWidget(widget);
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose()).width(200).build());
    }

    protected abstract void addOptions();

    @Override public void onClose() { minecraft.setScreen(lastScreen); }
}
