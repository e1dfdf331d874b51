/*
 * Stand-in for Minecraft's AbstractSliderButton: a widget holding a value in 0..1, set where it is
 * clicked.
 */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    public double getValue() { return value; }

    private void setValue(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (old != value) applyValue();
        updateMessage();
    }

    /** Slides to the clicked point; the knob's half width is kept off each end. */
    @Override public void onClick(double mouseX, double mouseY) { setValue((mouseX - (getX() + 4)) / (width - 8)); }

    protected abstract void updateMessage();

    protected abstract void applyValue();
}
