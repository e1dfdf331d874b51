/*
 * Settings screen with toggle buttons for visual mode, input mode and animation style, plus two
 * sliders for placed-food detail. Every change goes through EatingClientConfig.set, which saves,
 * resets eating state and syncs. refresh then relabels each control from the stored preferences,
 * so the labels always show what was saved rather than local screen state. Animation style applies
 * only to the 3D visual mode, so its button is disabled in 2D.
 */
package dev.pantry.client;

import dev.norneria.core.EatingPreferences;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public final class EatingSettingsScreen extends OptionsSubScreen {
    /**
     * The buttons are built with empty labels; refresh fills them in.
     */
    private Button visual, style, input;
    private LodSlider lodCount, lodDistance;

    public EatingSettingsScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options, Component.translatable("pantry.settings.title"));
    }

    @Override protected void addOptions() {
        visual = Button.builder(Component.empty(), button -> {
            EatingPreferences prefs = EatingClientConfig.get();
            EatingClientConfig.set(prefs.withVisual(prefs.visualMode()
                    == EatingPreferences.Visual.THREE_D ? EatingPreferences.Visual.TWO_D
                    : EatingPreferences.Visual.THREE_D));
            refresh();
        }).width(150).build();
        style = Button.builder(Component.empty(), button -> {
            EatingPreferences prefs = EatingClientConfig.get();
            EatingPreferences.Style[] styles = EatingPreferences.Style.values();
            // Steps to the next style and wraps from the last back to the first.
            EatingClientConfig.set(prefs.withStyle(styles[(prefs.animationStyle().ordinal() + 1)
                    % styles.length]));
            refresh();
        }).width(150).build();
        input = Button.builder(Component.empty(), button -> {
            EatingPreferences prefs = EatingClientConfig.get();
            EatingClientConfig.set(prefs.withInput(prefs.inputMode()
                    == EatingPreferences.Input.HOLD ? EatingPreferences.Input.TOGGLE
                    : EatingPreferences.Input.HOLD));
            refresh();
        }).width(150).build();
        EatingPreferences p = EatingClientConfig.get();
        lodCount = new LodSlider(true, p.placedFoodLodCount());
        lodDistance = new LodSlider(false, p.placedFoodDetailDistance());
        // Each row holds two small controls; null leaves the right-hand slot empty.
        list.addSmall(visual, style);
        list.addSmall(input, null);
        list.addSmall(lodCount, null);
        list.addSmall(lodDistance, null);
        refresh();
    }

    private void refresh() {
        EatingPreferences p = EatingClientConfig.get();
        visual.setMessage(Component.translatable("pantry.settings.visual",
                Component.translatable("pantry.settings.visual." + p.visualMode().name().toLowerCase(Locale.ROOT))));
        style.setMessage(Component.translatable("pantry.settings.style",
                Component.translatable("pantry.settings.style." + p.animationStyle().name().toLowerCase(Locale.ROOT))));
        input.setMessage(Component.translatable("pantry.settings.input",
                Component.translatable("pantry.settings.input." + p.inputMode().name().toLowerCase(Locale.ROOT))));
        // Style is disabled in 2D, and its tooltip switches to explain why.
        style.active = p.visualMode() == EatingPreferences.Visual.THREE_D;
        visual.setTooltip(Tooltip.create(Component.translatable("pantry.settings.visual.tooltip")));
        style.setTooltip(Tooltip.create(Component.translatable(style.active
                ? "pantry.settings.style.tooltip" : "pantry.settings.style.disabled")));
        input.setTooltip(Tooltip.create(Component.translatable("pantry.settings.input.tooltip")));
        lodCount.setTooltip(Tooltip.create(Component.translatable("pantry.settings.lod_count.tooltip")));
        lodDistance.setTooltip(Tooltip.create(Component.translatable("pantry.settings.lod_distance.tooltip")));
    }

    private static final class LodSlider extends AbstractSliderButton {
        private final boolean count;

        LodSlider(boolean count, int current) {
            // Position is left at zero for the options list to lay out; the slider is 310 wide and
            // 20 tall.
            super(0, 0, 310, 20, Component.empty(), toSlider(count, current));
            // The label is set only after count is assigned, because selected reads it.
            this.count = count; updateMessage();
        }

        /**
         * Maps a setting onto 0..1. The count ranges from 4 to 128 and the distance from 4 to 32,
         * so a count of 66 gives 62 / 124 = 0.5 and a distance of 18 gives 14 / 28 = 0.5.
         */
        private static double toSlider(boolean count, int current) {
            int min = count ? EatingPreferences.MIN_LOD_COUNT : EatingPreferences.MIN_DETAIL_DISTANCE;
            int max = count ? EatingPreferences.MAX_LOD_COUNT : EatingPreferences.MAX_DETAIL_DISTANCE;
            return (double) (current - min) / (max - min);
        }

        private int selected() {
            int min = count ? EatingPreferences.MIN_LOD_COUNT : EatingPreferences.MIN_DETAIL_DISTANCE;
            int max = count ? EatingPreferences.MAX_LOD_COUNT : EatingPreferences.MAX_DETAIL_DISTANCE;
            // Rounds back to a whole setting; a count slider at 0.5 gives 4 + 62 = 66.
            return min + (int) Math.round(value * (max - min));
        }

        @Override protected void updateMessage() {
            setMessage(Component.translatable(count ? "pantry.settings.lod_count"
                    : "pantry.settings.lod_distance", selected()));
        }

        /**
         * Each change saves immediately and keeps the other detail value unchanged.
         */
        @Override protected void applyValue() {
            EatingPreferences p = EatingClientConfig.get(); int selected = selected();
            EatingClientConfig.set(p.withPlacedFoodLod(count ? selected : p.placedFoodLodCount(),
                    count ? p.placedFoodDetailDistance() : selected));
        }
    }
}
