/*
 * Stand-in for Minecraft's OptionsList: option widgets in rows of one or two.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

public class OptionsList {
    private final int width;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private int rows;

    public OptionsList(int width, int height) { this.width = width; }

    public void addBig(AbstractWidget widget) {
        widget.setPosition(width / 2 - 155, 32 + rows++ * 25);
        widgets.add(widget);
    }

    /** A row of two; a null right-hand widget leaves that slot empty. */
    public void addSmall(AbstractWidget left, AbstractWidget right) {
        int y = 32 + rows++ * 25;
        left.setPosition(width / 2 - 155, y);
        widgets.add(left);
        if (right != null) {
            right.setPosition(width / 2 + 5, y);
            widgets.add(right);
        }
    }

    public List<AbstractWidget> widgets() { return widgets; }
}
