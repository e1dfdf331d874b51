/*
 * Gives water brightness from 0 to 1 at a texel position and time. sample() lazily loads the still
 * or flowing water texture once per kind, reading the sheet image and its animation metadata into
 * a Texture. invalidate() drops both, so the next sample reloads them. Texture picks the frame for
 * the time, reads the texel's luminance, may blend toward the next frame, and rescales by the
 * luminance range of the whole sheet.
 */
package dev.pantry.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Loads a vanilla water texture with its {@code .png.mcmeta} animation and
 * samples the texel luminance, normalized to the texture's luminance range.
 */
final class VanillaLiquidTexture {
    /**
     * One animation step: which sub-image of the sheet to show and for how many ticks.
     */
    private record Frame(int index, int ticks) {
    }

    private record Texture(BufferedImage image, int width, int height, List<Frame> frames, int totalTicks,
            int minimum, int maximum, boolean interpolate) {
        double sample(int u, int v, double seconds) {
            // Seconds become ticks at 20 per second. Negative times count as 0, and the modulo
            // loops the animation.
            double frameFraction = Math.max(0D, seconds) * 20D;
            int tick = (int) (Math.floor(frameFraction) % totalTicks);
            int current = 0;
            // Walks the frame list, subtracting durations. For example, with frames of 2 and 3
            // ticks, tick 3 lands on the second frame, 1 tick in.
            while (current < frames.size() - 1 && tick >= frames.get(current).ticks()) {
                tick -= frames.get(current).ticks();
                current++;
            }
            Frame frame = frames.get(current);
            double value = texel(frame.index(), u, v);
            if (interpolate) {
                // Blend is the elapsed fraction of the current frame, including the sub-tick part.
                // Continuing the example at 3.5 ticks gives (1 + 0.5) / 3 = 0.5. The last frame
                // blends back toward the first.
                double blend = (tick + frameFraction - Math.floor(frameFraction)) / frame.ticks();
                double next = texel(frames.get((current + 1) % frames.size()).index(), u, v);
                value += blend * (next - value);
            }
            // A sheet of a single brightness would divide by zero, so it returns the midpoint 0.5.
            return maximum == minimum ? .5D
                    : Math.max(0D, Math.min(1D, (value - minimum) / (maximum - minimum)));
        }

        private int texel(int frame, int u, int v) {
            int framesPerRow = image.getWidth() / width;
            // Frames are laid out row by row across the sheet. u and v wrap to 0..15 and scale to
            // the frame size, so on 32-pixel frames u = 5 reads column 10.
            int px = (frame % framesPerRow) * width + Math.floorMod(u, 16) * width / 16;
            int py = frame / framesPerRow * height + Math.floorMod(v, 16) * height / 16;
            return luminance(image.getRGB(px, py));
        }
    }

    private static Texture still;
    private static Texture flow;

    private VanillaLiquidTexture() {
    }

    static void invalidate() {
        still = null;
        flow = null;
    }

    static double sample(int u, int v, boolean flowing, double seconds) {
        Texture texture;
        if (flowing) {
            if (flow == null) {
                flow = load("water_flow");
            }
            texture = flow;
        } else {
            if (still == null) {
                still = load("water_still");
            }
            texture = still;
        }
        return texture.sample(u, v, seconds);
    }

    private static int luminance(int rgb) {
        // The channel weights sum to 256, so the shift keeps the result within 0..255; pure white
        // gives 255.
        return ((rgb >> 16) & 255) * 54 + ((rgb >> 8) & 255) * 183 + (rgb & 255) * 19 >> 8;
    }

    private static Texture load(String name) {
        ResourceManager manager = Minecraft.getInstance().getResourceManager();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft",
                "textures/block/" + name + ".png");
        try (InputStream textureStream = manager.open(id)) {
            BufferedImage image = ImageIO.read(textureStream);
            if (image == null) {
                throw new IllegalStateException("Unreadable water texture: " + id);
            }
            JsonObject animation = new JsonObject();
            Optional<Resource> metadata = manager.getResource(ResourceLocation.fromNamespaceAndPath("minecraft",
                    "textures/block/" + name + ".png.mcmeta"));
            if (metadata.isPresent()) {
                try (BufferedReader reader = metadata.get().openAsReader()) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    if (root.has("animation")) {
                        animation = root.getAsJsonObject("animation");
                    }
                }
            }
            boolean definedWidth = animation.has("width");
            boolean definedHeight = animation.has("height");
            // With neither size given, frames are squares of the shorter side; a 16 by 512 sheet
            // gives 32 frames of 16 by 16. With one size given, the other spans the whole image.
            int width = definedWidth ? animation.get("width").getAsInt()
                    : (definedHeight ? image.getWidth() : Math.min(image.getWidth(), image.getHeight()));
            int height = definedHeight ? animation.get("height").getAsInt()
                    : (definedWidth ? image.getHeight() : Math.min(image.getWidth(), image.getHeight()));
            if (width <= 0 || height <= 0 || image.getWidth() % width != 0 || image.getHeight() % height != 0) {
                throw new IllegalStateException("Invalid water animation dimensions: " + id);
            }
            int frameCount = image.getWidth() / width * (image.getHeight() / height);
            // Frame times below 1 are raised to 1, which keeps totalTicks positive for the modulo
            // in sample.
            int defaultTicks = animation.has("frametime") ? Math.max(1, animation.get("frametime").getAsInt()) : 1;
            List<Frame> frames = new ArrayList<>();
            if (animation.has("frames")) {
                for (JsonElement element : animation.getAsJsonArray("frames")) {
                    int index = element.isJsonObject() ? element.getAsJsonObject().get("index").getAsInt()
                            : element.getAsInt();
                    int ticks = element.isJsonObject() && element.getAsJsonObject().has("time")
                            ? Math.max(1, element.getAsJsonObject().get("time").getAsInt())
                            : defaultTicks;
                    // Frames outside the image are skipped.
                    if (index >= 0 && index < frameCount) {
                        frames.add(new Frame(index, ticks));
                    }
                }
            }
            // With no frames list, or no listed frame inside the image, every frame plays in sheet
            // order at the default time.
            if (frames.isEmpty()) {
                for (int i = 0; i < frameCount; i++) {
                    frames.add(new Frame(i, defaultTicks));
                }
            }
            int lowest = 255;
            int highest = 0;
            // The range covers every frame, so all frames share one normalization.
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int value = luminance(image.getRGB(x, y));
                    lowest = Math.min(lowest, value);
                    highest = Math.max(highest, value);
                }
            }
            int totalTicks = frames.stream().mapToInt(Frame::ticks).sum();
            boolean interpolate = animation.has("interpolate") && animation.get("interpolate").getAsBoolean();
            return new Texture(image, width, height, List.copyOf(frames), totalTicks, lowest, highest, interpolate);
        } catch (IOException exception) {
            // Only I/O failures are wrapped here. Gson's parse and format errors are unchecked and
            // pass through unchanged.
            throw new IllegalStateException("Cannot read Minecraft water texture " + id, exception);
        }
    }
}
