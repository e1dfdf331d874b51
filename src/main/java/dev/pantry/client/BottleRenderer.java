/*
 * Draws bottle items as 3D meshes. renderByItem scales the pose to sixteenths of a block and picks
 * a style from the item: 0 plain, 1 honey, 2 ominous. It then draws the liquid, the glass body and
 * the cap. While a drink is in use, the liquid level drops in sips; while sloshing, a tilted
 * surface is rebuilt every frame; otherwise a cached still-liquid mesh is reused. Glass and caps
 * are baked from a JSON prototype that is loaded on first use, and invalidate drops it and every
 * cached mesh. body and cap both draw at the current pose, so callers translate by neck(style)
 * between them.
 */
package dev.pantry.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.pantry.BottleUse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

public final class BottleRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("pantry", "textures/item/bottle_white.png");
    private static final float[][] PROFILE = {
        {0.200F, 1.650F},
        {0.650F, 2.650F},
        {2.000F, 3.200F},
        {5.000F, 3.300F},
        {6.600F, 2.800F},
        {8.100F, 1.220F},
        {10.250F, 1.220F}
    };
    /**
     * Height from the body origin to where the cap is drawn; neck(style) returns it for every
     * style except 2, which uses 12.8.
     */
    public static final float NECK = 10F;

    public static float neck(int style) { return style == 2 ? 12.8F : NECK; }
    private static final int SEGMENTS = 16;
    /**
     * Shared full, untilted surfaces; the FULL_WINE variant passes true and is the one used for
     * style 2.
     */
    private static final BottleLiquid.Surface FULL_LIQUID = BottleLiquid.create(1.0, 0);
    private static final BottleLiquid.Surface FULL_WINE = BottleLiquid.create(1.0, 0, true);
    /**
     * Baked meshes keyed by prototype part name, built on first draw and kept until invalidate.
     */
    private final Map<String, StaticBottleMesh> parts = new HashMap<>();
    /**
     * Access-ordered map (third argument true), so removeEldestEntry drops the least recently
     * drawn mesh once more than 64 are held.
     */
    private final Map<Long, StaticBottleMesh> stillLiquids = new LinkedHashMap<>(64, 0.75F, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<Long, StaticBottleMesh> eldest) { return size() > 64; }
    };
    /**
     * Parsed meshes/bottle.json; null until the first drawPrototype and again after invalidate.
     */
    private JsonObject prototype;

    public BottleRenderer() { super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels()); }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        // Returns without drawing when ThirdPersonAnimations.layerOwns claims this stack and
        // context.
        if (ThirdPersonAnimations.layerOwns(stack, context)) return;
        ThirdPersonAnimations.centerTwoHanded(pose, stack, context);
        // A negative value means no use is in progress, which skips the drinking branch below.
        float use = ThirdPersonAnimations.time(stack, context);
        pose.pushPose();
        // Centre the bottle, then scale so all mesh coordinates below are in sixteenths of a
        // block.
        pose.translate(0.5, 0.12, 0.5);
        pose.scale(1 / 16F, 1 / 16F, 1 / 16F);
        int style = stack.is(Items.HONEY_BOTTLE) ? 1 : stack.is(Items.OMINOUS_BOTTLE) ? 2 : 0;
        if (use >= 0 && BottleUse.isDrink(stack)) {
            // Maps the use time onto an 82-tick timeline whatever the item's duration; for
            // example, duration 32 and use 16 give ticks 41.
            float ticks = use * BottleUse.DURATION / BottleUse.duration(stack);
            int sips = 0;
            // Honey takes three sips, at 28, 43 and 58. Other drinks take four, at 26, 38, 50 and
            // 62, since 74 exceeds the loop bound of 68.
            if (stack.is(Items.HONEY_BOTTLE)) {
                if (ticks >= 28) sips++;
                if (ticks >= 43) sips++;
                if (ticks >= 58) sips++;
            } else {
                for (int tick = BottleUse.FIRST_SIP; tick <= BottleUse.LAST_SIP; tick += BottleUse.SIP_INTERVAL) if (ticks >= tick) sips++;
            }
            // Each sip removes 0.28 of a honey bottle or 0.20 of another drink, floored at 0.08.
            // Honey after two sips gives 1 - 0.56 = 0.44; four plain sips give 0.20.
            float fill = Math.max(0.08F, 1 - sips * (stack.is(Items.HONEY_BOTTLE) ? 0.28F : 0.20F));
            // The liquid is drawn with a fixed 55-degree tilt while drinking.
            body(pose, buffers, light, BottleUse.color(stack), fill, 55f, style);
            // The cap appears only before the first sip and after the last one, so it is absent
            // for most of the drink.
            if (ticks < 8 || ticks > 78) {
                pose.translate(0, neck(style), 0);
                cap(pose, buffers, light, 0, style);
            }
            pose.popPose();
            return;
        }
        // Sloshing counts only when the summed angle magnitudes exceed 0.01; smaller motion falls
        // through to the cached still mesh.
        float[] slosh = LiquidSlosh.angles();
        if (BottleUse.isDrink(stack) && Math.abs(slosh[0]) + Math.abs(slosh[1]) > 0.01F) {
            BottleLiquid.Surface surface = BottleLiquid.slosh(1.0, slosh[1], style == 2, slosh[0]);
            // Plain bottles use the translucent type; honey and ominous use the cutout type with
            // the white texture.
            VertexConsumer liquid = style == 0 ? buffers.getBuffer(BottleRenderTypes.TRANSLUCENT) : buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
            LiquidAppearance.render(surface, pose, liquid, light, BottleUse.color(stack), style, 0);
            if (style == 2) eyes(surface, pose, liquid, light, 0);
            drawPrototype(style == 1 ? "honey_body" : style == 2 ? "ominous_body" : "body", pose, buffers.getBuffer(BottleRenderTypes.TRANSLUCENT), light);
            pose.translate(0, neck(style), 0);
            cap(pose, buffers, light, 0, style);
            pose.popPose();
            return;
        }
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        if (BottleUse.isDrink(stack)) {
            int color = BottleUse.color(stack);
            // Packs style into bits 24 and up and the RGB into the low 24 bits, dropping alpha;
            // style 2 with colour 0x80ff0000 gives key 0x2ff0000.
            long key = ((long) style << 24) | (color & 0xffffffL);
            BottleLiquid.Surface surface = style == 2 ? FULL_WINE : FULL_LIQUID;
            // The mesh is built once per key and then redrawn from stillLiquids.
            stillLiquids.computeIfAbsent(key, ignored -> StaticBottleMesh.liquid(surface, color, style))
                .draw(pose, style == 0 ? buffers.getBuffer(BottleRenderTypes.TRANSLUCENT) : vertices, light);
            if (style == 2) eyes(surface, pose, vertices, light, 0);
        }
        // The glass is drawn after the liquid, into the translucent buffer.
        drawPrototype(style == 1 ? "honey_body" : style == 2 ? "ominous_body" : "body", pose, buffers.getBuffer(BottleRenderTypes.TRANSLUCENT), light);
        pose.translate(0, neck(style), 0);
        cap(pose, buffers, light, 0, style);
        pose.popPose();
    }

    /**
     * These overloads default tilt, style and flowTime to 0 in turn.
     */
    public void body(PoseStack pose, MultiBufferSource buffers, int light, int liquidColor, float fill) {
        body(pose, buffers, light, liquidColor, fill, 0);
    }

    public void body(PoseStack pose, MultiBufferSource buffers, int light, int liquidColor, float fill, float gravityTilt) {
        body(pose, buffers, light, liquidColor, fill, gravityTilt, 0);
    }

    public void body(PoseStack pose, MultiBufferSource buffers, int light, int liquidColor, float fill, float gravityTilt, int style) {
        body(pose, buffers, light, liquidColor, fill, gravityTilt, style, 0);
    }

    public void body(PoseStack pose, MultiBufferSource buffers, int light, int liquidColor, float fill,
                     float gravityTilt, int style, double flowTime) {
        VertexConsumer liquid = style == 0 ? buffers.getBuffer(BottleRenderTypes.TRANSLUCENT) : buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        // A fill of 0.001 or less draws no liquid, but the glass is still drawn.
        if (fill > 0.001F) {
            // The shared FULL_LIQUID is reused only for a full, untilted, non-ominous bottle;
            // every other case builds a new surface.
            BottleLiquid.Surface surface = fill == 1 && gravityTilt == 0 && style != 2 ? FULL_LIQUID : BottleLiquid.create(fill, gravityTilt, style == 2);
            LiquidAppearance.render(surface, pose, liquid, light, liquidColor, style, flowTime);
            if (style == 2) eyes(surface, pose, liquid, light, gravityTilt);
        }
        VertexConsumer vertices = buffers.getBuffer(BottleRenderTypes.TRANSLUCENT);
        // The honey streaks are added before the glass body.
        if (style == 1) honeyCoating(fill, pose, vertices, light);
        String part = style == 1 ? "honey_body" : style == 2 ? "ominous_body" : "body";
        drawPrototype(part, pose, vertices, light);
    }

    /** Clears the loaded prototype and all cached meshes so they are rebuilt on next use. */
    public void invalidate() {
        prototype = null;
        parts.clear();
        stillLiquids.clear();
        VanillaLiquidTexture.invalidate();
    }

    /**
     * Loads the prototype on first use and turns an IOException into an IllegalStateException. It
     * then bakes the named part once and draws it through the baked mesh.
     */
    private void drawPrototype(String part, PoseStack pose, VertexConsumer vertices, int light) {
        if (prototype == null) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("pantry", "meshes/bottle.json");
            try (var reader = new InputStreamReader(Minecraft.getInstance().getResourceManager().open(id), StandardCharsets.UTF_8)) {
                prototype = new Gson().fromJson(reader, JsonObject.class);
            } catch (IOException exception) { throw new IllegalStateException("Cannot load bottle prototype", exception); }
        }
        StaticBottleMesh baked = parts.get(part);
        if (baked == null) {
            baked = new StaticBottleMesh();
            // Each face row holds twelve floats for four xyz corners, then red, green and blue
            // ints at indices 12 to 14, then an int at index 15 passed to the mesh.
            for (JsonElement element : prototype.getAsJsonArray(part + "_faces")) {
                JsonArray values = element.getAsJsonArray();
                float[][] vertex = new float[4][3];
                for (int point = 0; point < 4; point++) for (int axis = 0; axis < 3; axis++) vertex[point][axis] = values.get(point * 3 + axis).getAsFloat();
                int color = (values.get(12).getAsInt() << 16) | (values.get(13).getAsInt() << 8) | values.get(14).getAsInt();
                // Parts ending in "body" are baked as glass; caps get the same colour on all four
                // corners.
                if (part.endsWith("body")) baked.addGlass(vertex, color, values.get(15).getAsInt());
                else baked.add(vertex, new int[]{color, color, color, color}, values.get(15).getAsInt());
            }
            parts.put(part, baked);
        }
        baked.draw(pose, vertices, light);
    }

    private static float[] liquidPoint(BottleLiquid.Point point) {
        return new float[]{(float) point.x(), (float) point.y(), (float) point.z()};
    }

    public void cap(PoseStack pose, MultiBufferSource buffers, int light, float angle) {
        cap(pose, buffers, light, angle, 0);
    }

    /**
     * The Y rotation by angle degrees is wrapped in push and pop, so it does not leak into the
     * caller's pose.
     */
    public void cap(PoseStack pose, MultiBufferSource buffers, int light, float angle, int style) {
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(angle));
        drawPrototype(style == 1 ? "honey_cap" : style == 2 ? "ominous_cap" : "cap", pose, vertices, light);
        pose.popPose();
    }

    /**
     * Draws three streaks on the plane z = 3.015, starting at x -1.8, -0.15 and 1.5, each 0.32
     * wide, with tops at 4.8, 4.2 and 3.6. The bottom falls by (1 - fill) times 1.5, 2.0 or 2.5
     * and never goes below 0.7; at fill 0.44 the first streak spans 3.96 to 4.8.
     */
    private static void honeyCoating(float fill, PoseStack pose, VertexConsumer vertices, int light) {
        for (int i = 0; i < 3; i++) {
            float left = -1.8F + i * 1.65F, width = 0.32F, top = 4.8F - i * 0.6F;
            float bottom = Math.max(0.7F, top - (1F - fill) * (1.5F + i * 0.5F));
            quad(vertices, pose, light, new float[]{left, bottom, 3.015F}, new float[]{left + width, bottom, 3.015F},
                new float[]{left + width, top, 3.015F}, new float[]{left, top, 3.015F}, 0xf3b62f, 170);
        }
    }

    /**
     * Beyond 40 degrees of tilt, the eyes go on the liquid's top plane; otherwise they go on a
     * vertical face of constant z on the side set by the sign of cos(tilt), at least 0.5 from the
     * centre. Among the matching faces it keeps the one with the largest bounding box in x and u,
     * then draws an 11 by 4 pixel pattern centred on it.
     */
    private static void eyes(BottleLiquid.Surface surface, PoseStack pose, VertexConsumer vertices, int light, float tilt) {
        boolean roof = Math.abs(tilt) > 40;
        float side = (float) Math.cos(Math.toRadians(tilt)) >= 0 ? 1 : -1;
        List<BottleLiquid.Point> frontOrRoof = null; double area = 0;
        for (List<BottleLiquid.Point> face : surface.faces()) {
            double front = face.getFirst().z();
            boolean matches = roof
                ? face.stream().allMatch(point -> Math.abs(surface.ny() * point.y() + surface.nz() * point.z() - surface.height()) < 1e-5)
                : !(front * side < 0.5) && face.stream().allMatch(point -> Math.abs(point.z() - front) < 1e-5);
            if (!matches) continue;
            double x0 = face.stream().mapToDouble(BottleLiquid.Point::x).min().orElse(0), x1 = face.stream().mapToDouble(BottleLiquid.Point::x).max().orElse(0);
            double v0 = face.stream().mapToDouble(point -> u(point, surface, roof)).min().orElse(0), v1 = face.stream().mapToDouble(point -> u(point, surface, roof)).max().orElse(0);
            double candidate = (x1 - x0) * (v1 - v0); if (candidate > area) { area = candidate; frontOrRoof = face; }
        }
        if (frontOrRoof == null) return;
        double x0 = frontOrRoof.stream().mapToDouble(BottleLiquid.Point::x).min().orElse(0), x1 = frontOrRoof.stream().mapToDouble(BottleLiquid.Point::x).max().orElse(0);
        double v0 = frontOrRoof.stream().mapToDouble(point -> u(point, surface, roof)).min().orElse(0), v1 = frontOrRoof.stream().mapToDouble(point -> u(point, surface, roof)).max().orElse(0);
        // Pixel size fitted to the chosen face, capped; too small a face draws no eyes.
        float pixelSize = (float) Math.min(0.32, Math.min((x1 - x0) / 13, (v1 - v0) / 6));
        if (pixelSize < 0.035F) return;
        // For example, a face 6.5 wide and 3 tall gives min(0.5, 0.5), capped to a pixel size of
        // 0.32.
        double centerX = (x0 + x1) / 2, centerU = (v0 + v1) / 2;
        String[] face = {"11000000011","01110011100","01210012100","00110011000"};
        for (int y = 0; y < 4; y++) for (int x = 0; x < 11; x++) {
            char pixel = face[y].charAt(x); if (pixel == '0') continue;
            // Column offsets x - 5.5 centre the eleven columns on centerX, and row 0 sits two
            // pixels above centerU.
            double u = centerX + (x - 5.5) * pixelSize, v = centerU + (2 - y) * pixelSize;
            // A pixel is drawn only when all four of its corners lie inside the face.
            double[][] corners = {{u, v - pixelSize}, {u + pixelSize, v - pixelSize}, {u + pixelSize, v}, {u, v}};
            boolean footprintInside = true;
            for (double[] corner : corners) if (!insideEyeFace(frontOrRoof, surface, roof, corner[0], corner[1])) { footprintInside = false; break; }
            if (footprintInside) {
                float[][] quad = new float[4][];
                for (int corner = 0; corner < 4; corner++) {
                    double corneredU = corners[corner][0], corneredV = corners[corner][1];
                    // On the roof, (u, v) is mapped back onto the tilted plane and lifted 0.018
                    // along its normal (ny, nz). On the front face, the pixel is pushed 0.018
                    // outward on the chosen side.
                    quad[corner] = roof
                        ? new float[]{(float) corneredU, (float) (-surface.nz() * corneredV + surface.ny() * (surface.height() + 0.018)), (float) (surface.ny() * corneredV + surface.nz() * (surface.height() + 0.018))}
                        : new float[]{(float) corneredU, (float) corneredV, (float) frontOrRoof.getFirst().z() + side * 0.018F};
                }
                // Pattern characters '1' and '2' pick the two colours, drawn fully opaque.
                quad(vertices, pose, light, quad[0], quad[1], quad[2], quad[3], pixel == '1' ? 0xc63c48 : 0xd4d6b8, 255);
            }
        }
    }

    /**
     * In-plane vertical coordinate: along the tilted plane for the roof, or plain y for a front
     * face.
     */
    private static double u(BottleLiquid.Point point, BottleLiquid.Surface surface, boolean roof) { return roof ? -surface.nz() * point.y() + surface.ny() * point.z() : point.y(); }

    /**
     * Tests whether (u, v) is inside a convex face. The sign of each edge's cross product is
     * checked, and a point is inside unless both signs occur, so winding direction does not matter
     * and points within 1e-6 of an edge count as inside.
     */
    private static boolean insideEyeFace(List<BottleLiquid.Point> face, BottleLiquid.Surface surface, boolean roof, double u, double v) {
        boolean positive = false, negative = false;
        for (int i = 0; i < face.size(); i++) {
            BottleLiquid.Point a = face.get(i), b = face.get((i + 1) % face.size());
            double cross = (b.x() - a.x()) * (v - u(a, surface, roof)) - (u(b, surface, roof) - u(a, surface, roof)) * (u - a.x());
            positive |= cross > 1e-6; negative |= cross < -1e-6;
        }
        return !positive || !negative;
    }

    /**
     * The normal comes from (b - a) x (c - a), falling back to straight up when the quad is
     * degenerate. Vertex order is reversed under a mirrored pose (negative determinant) to keep
     * the winding consistent, and UV is fixed at the texture centre.
     */
    private static void quad(VertexConsumer vertices, PoseStack pose, int light, float[] a, float[] b, float[] c, float[] d, int rgb, int alpha) {
        Vector3f normal = new Vector3f(b[0] - a[0], b[1] - a[1], b[2] - a[2])
            .cross(new Vector3f(c[0] - a[0], c[1] - a[1], c[2] - a[2]));
        if (normal.lengthSquared() < 1e-7F) normal.set(0, 1, 0); else normal.normalize();
        float[][] vertex = pose.last().pose().determinant() < 0 ? new float[][]{d, c, b, a} : new float[][]{a, b, c, d};
        for (float[] point : vertex) vertices.addVertex(pose.last(), point[0], point[1], point[2])
            .setColor((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, alpha).setUv(.5F, .5F)
            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
            .setNormal(pose.last(), normal.x, normal.y, normal.z);
    }
}
