/*
 * Renders the bucket item from a cube mesh read from JSON and, for a milk bucket, draws milk on
 * top. renderByItem turns the use animation time into a fill level and tilt, sets up a pose scaled
 * to pixels and calls draw. draw emits the bucket cubes through drawCube, then adds either a
 * cached level milk mesh or a sloshing surface from BottleLiquid. Parsed meshes and the idle milk
 * mesh stay cached on the instance until invalidate clears them.
 */
package dev.pantry.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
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

public final class BucketRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("pantry", "textures/item/bucket.png");
    private static final ResourceLocation MILK_TEXTURE = ResourceLocation.fromNamespaceAndPath("pantry", "textures/item/bottle_white.png");
    private final Map<String, List<Cube>> models = new HashMap<>();
    public BucketRenderer() { super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels()); }
    /**
     * After this the next draw re-reads the mesh JSON and rebuilds the idle milk mesh.
     */
    public void invalidate() { models.clear(); idleMilkPixels = null; VanillaLiquidTexture.invalidate(); }
    public static String name(ItemStack stack) { return "bucket"; }

    /**
     * Parses meshes/<name>.json in the pantry namespace once per name; if reading or parsing
     * throws, computeIfAbsent stores nothing, so the next call tries again.
     */
    private List<Cube> load(String name) { return models.computeIfAbsent(name, model -> {
        try (InputStreamReader reader = new InputStreamReader(Minecraft.getInstance().getResourceManager().open(ResourceLocation.fromNamespaceAndPath("pantry", "meshes/" + model + ".json")), StandardCharsets.UTF_8)) {
            JsonArray json = new Gson().fromJson(reader, JsonArray.class); List<Cube> result = new ArrayList<>();
            for (JsonElement e : json) { JsonObject o = e.getAsJsonObject(); float[] lo = new float[3], hi = new float[3], uv = new float[4];
                for (int i = 0; i < 3; i++) { lo[i] = o.getAsJsonArray("from").get(i).getAsFloat(); hi[i] = o.getAsJsonArray("to").get(i).getAsFloat(); }
                // UV values are in texture pixels and divided by 32 into 0..1 coordinates, so 8
                // becomes .25.
                for (int i = 0; i < 4; i++) uv[i] = o.getAsJsonArray("uv").get(i).getAsFloat() / 32f;
                // The zone comes from the cube's centre on x: a cube from 1 to 3 has centre 2 and
                // gets zone 2, one from -1 to 1 gets zone 1. A missing mask means 63, all six face
                // bits set.
                float x = (lo[0] + hi[0]) / 2f; result.add(new Cube(o.get("group").getAsString(), lo, hi, uv, x < -1.5 ? 0 : x < 1.5 ? 1 : 2, points(lo, hi, lo[1], hi[1]), o.has("mask") ? o.get("mask").getAsInt() : 63)); } return result;
        } catch (Exception e) { throw new IllegalStateException("Cannot load bucket " + model, e); }
    }); }

    @Override public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (ThirdPersonAnimations.layerOwns(stack, context)) return;
        ThirdPersonAnimations.centerTwoHanded(pose, stack, context);
        // Counts finished sips from the animation time: t of 45 is at least 40 but below 58, so
        // drinks is 2. A negative t means the bucket is not in use.
        float t = ThirdPersonAnimations.time(stack, context); int drinks = t < 0 ? 0 : t >= 58 ? 3 : t >= 40 ? 2 : t >= 22 ? 1 : 0;
        // Each sip lowers the fill by .27, so two sips leave .46; the 1/16 scale lets mesh
        // coordinates be given in pixels.
        float fill = t < 0 ? 1f : 1f - .27f * drinks; pose.pushPose(); pose.translate(.5f, .15f, .5f); pose.scale(.0625f, .0625f, .0625f);
        // While in use the liquid tilts 55 degrees and draw takes the animated path.
        draw(stack, pose, buffers, light, fill, t < 0 ? 0 : 55, t >= 0); pose.popPose();
    }

    /** Full, level milk surface shown while the bucket is not being drunk from. */
    private static final BottleLiquid.Surface IDLE_MILK = BottleLiquid.createMilk(1.0, 0.0);
    /** Cached mesh for the idle milk surface. */
    private StaticBottleMesh idleMilkPixels;

    public void draw(ItemStack stack, PoseStack pose, MultiBufferSource buffers, int light, float fill, float tilt, boolean active) {
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        for (Cube c : load("bucket")) drawCube(c, pose, out, light, c.lo[1], c.hi[1], c.mask);
        // Only a milk bucket with fill above .001 gets liquid; any other stack stops after the
        // shell.
        if (!stack.is(Items.MILK_BUCKET) || fill <= .001f) return;
        VertexConsumer milk = buffers.getBuffer(RenderType.entityCutoutNoCull(MILK_TEXTURE));
        // The level surface is built once and reused until invalidate clears it.
        if (!active) { if (idleMilkPixels == null) idleMilkPixels = StaticBottleMesh.liquid(IDLE_MILK, 0xfffdf4, 3); idleMilkPixels.draw(pose, milk, light); return; }
        float[] slosh = LiquidSlosh.angles();
        BottleLiquid.Surface surface = BottleLiquid.sloshMilk(fill, tilt + slosh[1], slosh[0]);
        // Game time in seconds drives the liquid animation; with no level it stays at 0.
        double time = Minecraft.getInstance().level == null ? 0 : Minecraft.getInstance().level.getGameTime() / 20.0;
        LiquidAppearance.render(surface, pose, milk, light, 0xfffdf4, 3, time);
    }

    /**
     * Corner indices into the eight points from points() for each face, in the same order as the
     * normals in NORMALS and the bits of a cube's mask: bit 0 is the -z face, bit 5 the -y face.
     */
    private static final int[][] FACES = {{1, 0, 3, 2}, {4, 5, 6, 7}, {0, 4, 7, 3}, {5, 1, 2, 6}, {3, 7, 6, 2}, {0, 1, 5, 4}};
    private static final float[][] NORMALS = {{0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}, {0, 1, 0}, {0, -1, 0}};

    private static float[][] points(float[] lo, float[] hi, float y, float Y) { float x = lo[0], z = lo[2], X = hi[0], Z = hi[2];
        return new float[][]{{x, y, z}, {X, y, z}, {X, Y, z}, {x, Y, z}, {x, y, Z}, {X, y, Z}, {X, Y, Z}, {x, Y, Z}}; }
    private static void drawCube(Cube c, PoseStack pose, VertexConsumer out, int light, float y, float Y, int mask) {
        // The precomputed corners are reused when the asked heights match the cube's own; other
        // heights build a fresh set.
        float[][] p = y == c.lo[1] && Y == c.hi[1] ? c.points : points(c.lo, c.hi, y, Y);
        // A negative determinant means the pose mirrors geometry, so each face's vertices go out
        // in reverse order to keep their winding.
        boolean mirror = pose.last().pose().determinant() < 0;
        for (int f = 0; f < 6; f++) if ((mask & (1 << f)) != 0) for (int j = 0; j < 4; j++) { int i = mirror ? 3 - j : j; float[] v = p[FACES[f][i]];
            // Vertices 0 and 3 take the left u, 1 and 2 the right; vertices 0 and 1 take uv[3], 2
            // and 3 take uv[1].
            float u = i == 0 || i == 3 ? c.uv[0] : c.uv[2], w = i < 2 ? c.uv[3] : c.uv[1]; out.addVertex(pose.last(), v[0], v[1], v[2]).setColor(255, 255, 255, 255).setUv(u, w).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), NORMALS[f][0], NORMALS[f][1], NORMALS[f][2]); }
    }

    private record Cube(String group, float[] lo, float[] hi, float[] uv, int zone, float[][] points, int mask) {}
}
