/*
 * Renders stew items and the empty bowl from cube meshes read as JSON resources, and lowers and
 * removes food cubes as an animation time advances through three scoops and then drinking.
 * renderByItem gets the time from ThirdPersonAnimations and passes it to draw, which walks the
 * cached cubes for the stack's mesh, moves each cube's vertical span and emits quads through
 * drawCube. After the scoops, the broth cubes give way to a tilted surface from BottleLiquid that
 * brothSurface cuts into textured tiles. The mesh cache belongs to the instance and lasts until
 * invalidate clears it. Static helpers draw a wooden spoon and the food resting in it.
 */
package dev.pantry.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.pantry.StewUse;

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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

public final class StewRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("pantry", "textures/item/stew.png");
    /**
     * group picks the role ("wooden_bowl", "broth", anything else is food); lo and hi are opposite
     * corners in pixel units; uv is a texture rectangle already divided by 32; zone chooses which
     * of the three scoops affects the cube; points holds the eight full-height corners; mask bit f
     * enables face f of FACES.
     */
    private record Cube(String group, float[] lo, float[] hi, float[] uv, int zone, float[][] points, int mask) {}
    /**
     * Meshes keyed by name, filled lazily by load; after invalidate, the next load reads the
     * resource again.
     */
    private final Map<String, List<Cube>> models = new HashMap<>();

    public StewRenderer() { super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels()); }
    public void invalidate() { models.clear(); }
    /**
     * Any stack not matched here, including a plain bowl, uses the "bowl" mesh.
     */
    public static String name(ItemStack s) { return s.is(Items.MUSHROOM_STEW) ? "mushroom_stew" : s.is(Items.BEETROOT_SOUP) ? "beetroot_soup" : s.is(Items.RABBIT_STEW) ? "rabbit_stew" : s.is(Items.SUSPICIOUS_STEW) ? "suspicious_stew" : "bowl"; }

    /**
     * A missing or malformed mesh throws IllegalStateException; HashMap.computeIfAbsent stores
     * nothing when the mapping throws, so a later call tries the file again.
     */
    private List<Cube> load(String name) { return models.computeIfAbsent(name, n -> {
        try (InputStreamReader reader = new InputStreamReader(Minecraft.getInstance().getResourceManager().open(ResourceLocation.fromNamespaceAndPath("pantry", "meshes/" + n + ".json")), StandardCharsets.UTF_8)) {
            JsonArray json = new Gson().fromJson(reader, JsonArray.class);
            List<Cube> result = new ArrayList<>();
            for (JsonElement e : json) {
                JsonObject o = e.getAsJsonObject();
                float[] lo = new float[3], hi = new float[3], uv = new float[4];
                for (int i = 0; i < 3; i++) { lo[i] = o.getAsJsonArray("from").get(i).getAsFloat(); hi[i] = o.getAsJsonArray("to").get(i).getAsFloat(); }
                // Converts texel coordinates on a 32-texel texture to 0..1, e.g. 8 becomes .25.
                for (int i = 0; i < 4; i++) uv[i] = o.getAsJsonArray("uv").get(i).getAsFloat() / 32f;
                // Without an explicit zone, the cube's centre x chooses one: below -1.5 is zone 0,
                // below 1.5 is zone 1, otherwise 2; a cube from -3 to -1 has centre -2 and so zone
                // 0. A missing mask defaults to 63, all six faces.
                float x = (lo[0] + hi[0]) / 2f;
                result.add(new Cube(o.get("group").getAsString(), lo, hi, uv, o.has("zone") ? o.get("zone").getAsInt() : (x < -1.5 ? 0 : x < 1.5 ? 1 : 2), points(lo, hi, lo[1], hi[1]), o.has("mask") ? o.get("mask").getAsInt() : 63));
            }
            return result;
        } catch (Exception e) { throw new IllegalStateException("Cannot load stew " + n, e); }
    }); }

    @Override public void renderByItem(ItemStack s, ItemDisplayContext c, PoseStack p, MultiBufferSource b, int light, int overlay) {
        if (ThirdPersonAnimations.layerOwns(s, c)) return;
        ThirdPersonAnimations.centerTwoHanded(p, s, c);
        float t = ThirdPersonAnimations.time(s, c); Player player = ThirdPersonAnimations.player(s, c);
        // Negative t draws the stew at rest. During a main-hand use the timeline is pushed back
        // ten ticks, e.g. t 20 becomes 10, so scoops start later.
        if (t >= 0f && player != null && player.getUsedItemHand() == InteractionHand.MAIN_HAND) t -= StewUse.TRANSFER;
        // Scales by 1/16 so the mesh's pixel units fill one block unit.
        p.pushPose(); p.translate(.5, .22, .5); p.scale(.0625f, .0625f, .0625f); draw(s, p, b, light, t); p.popPose();
    }

    /**
     * The argument to smooth runs from 0 at t = 9 + 32i to 1 at t = 15 + 32i, e.g. t 41 to 47 for
     * scoop 1. While FastFoodMotion.drinkingStew() holds, scoops report 0.
     */
    public static float scoop(float t, int i) { if (FastFoodMotion.drinkingStew()) return 0f; return CanRenderer.smooth((t - i*32 - 9f) / 6f); }
    /**
     * Each scoop lowers the contents by .66 of its progress, so three full scoops add up to 1.98.
     */
    public static float level(float t) { return .66f * (scoop(t,0) + scoop(t,1) + scoop(t,2)); }
    public void draw(ItemStack stack, PoseStack pose, MultiBufferSource buffers, int light, float t) { draw(stack, pose, buffers, light, t, 0f); }
    public void draw(ItemStack stack, PoseStack pose, MultiBufferSource buffers, int light, float t, float gravityTilt) {
        var out = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // drink averages two eases that start at t 108 and t 130, so it rises in two stages. When
        // FastFoodMotion.drinkingStew() holds, the consumed amount from FastFoodMotion replaces
        // it.
        float lower = level(t), drink = .5f * (CanRenderer.smooth((t - 108f) / 12f) + CanRenderer.smooth((t - 130f) / 12f)); if (FastFoodMotion.drinkingStew()) drink = FastFoodMotion.stewConsumed();
        for (Cube c : load(name(stack))) {
            boolean wood = c.group.equals("wooden_bowl"), broth = c.group.equals("broth"); float top = c.hi[1], bottom = c.lo[1];
            // From t 96 the broth cubes are skipped; the tilted surface drawn after the loop takes
            // their place.
            if (broth && t >= 96f) continue;
            // Food cubes vanish once their zone's scoop reaches .8. Otherwise they sink by the
            // level plus .55 of their own scoop, then get squeezed toward y 1 by the drunk
            // fraction. Example: top 4, level .66, scoop .5 gives 3.065; with drink .5 that
            // becomes 1 + 2.065 × .5 = 2.0325. Broth cubes instead take their floor from
            // StewSurface and their top from scoopTop, with a hole that rises after local time 9
            // and closes after 17.
            if (!wood && t >= 0f) { if (drink >= .999f) continue; float taken = scoop(t, c.zone); if (!broth && taken >= .8f) continue; if (broth) { float local = t - c.zone * 32; float hole = CanRenderer.smooth((local - 9f) / 4f) * (1f - CanRenderer.smooth((local - 17f) / 7f)); bottom = StewSurface.floor((c.lo[0] + c.hi[0]) / 2f, (c.lo[2] + c.hi[2]) / 2f); top = StewSurface.scoopTop(4.18f - lower, hole, bottom); } else { top -= lower + taken * .55f; bottom -= lower + taken * .55f; top = 1f + (top - 1f) * (1f - drink); bottom = 1f + (bottom - 1f) * (1f - drink); } }
            // Animated non-wood cubes ignore their mask and draw all six faces; at rest, and for
            // the bowl, the mesh mask applies.
            drawCube(c, pose, out, light, bottom, top, !wood && !(t < 0f) ? 63 : c.mask);
        }
        // The fill height 4.18 − level matches the settled value used for broth cubes above; 1 −
        // drink is the fraction still left.
        if (t >= 96f && drink < .999f && !stack.is(Items.BOWL)) brothSurface(stack, BottleLiquid.createStew(4.18f - lower, 1f - drink, gravityTilt), pose, out, light);
    }

    /**
     * The surface's V axis, taken from y and z and weighted by the surface normal; for a flat
     * normal (0, 1, 0) it is just z.
     */
    private static double textureV(BottleLiquid.Point p, BottleLiquid.Surface s) { return -s.nz() * p.y() + s.ny() * p.z(); }
    /**
     * Clips a polygon against one line, x = edge or V = edge, keeping the side at or above the
     * edge, or at or below it when keepAbove is false. Each edge that crosses the line adds an
     * interpolated point: with da 1 and db −3, t is .25.
     */
    private static List<BottleLiquid.Point> trim(List<BottleLiquid.Point> input, BottleLiquid.Surface s, boolean alongX, double edge, boolean keepAbove) {
        List<BottleLiquid.Point> out = new ArrayList<>();
        if (input.isEmpty()) return out;
        // Starting from the last vertex makes the closing edge, last to first, be clipped too.
        var a = input.getLast(); double da = (alongX ? a.x() : textureV(a, s)) - edge; if (!keepAbove) da = -da;
        for (var b : input) {
            double db = (alongX ? b.x() : textureV(b, s)) - edge; if (!keepAbove) db = -db;
            if ((da >= 0) != (db >= 0)) { double t = da / (da - db); out.add(new BottleLiquid.Point(a.x() + (b.x() - a.x()) * t, a.y() + (b.y() - a.y()) * t, a.z() + (b.z() - a.z()) * t)); }
            if (db >= 0) out.add(b); a = b; da = db;
        }
        return out;
    }
    /** Draws the tilted broth surface, cut into unit tiles textured with the broth cubes' regions. */
    private void brothSurface(ItemStack stack, BottleLiquid.Surface surface, PoseStack pose, VertexConsumer out, int light) {
        // A 10×10 grid of broth UV rectangles, indexed by each broth cube's floored x and z plus
        // 5, so cubes from −5 to 4 land in it. fallback ends up as the last broth cube's UV.
        float[][] tiles = new float[100][]; float[] fallback = null;
        for (Cube c : load(name(stack))) if (c.group.equals("broth")) { int x = (int) Math.floor(c.lo[0]) + 5, z = (int) Math.floor(c.lo[2]) + 5; if (x >= 0 && x < 10 && z >= 0 && z < 10) tiles[x + 10 * z] = c.uv; fallback = c.uv; }
        for (var face : surface.faces()) {
            double minX = face.stream().mapToDouble(BottleLiquid.Point::x).min().orElse(0), maxX = face.stream().mapToDouble(BottleLiquid.Point::x).max().orElse(0), minV = face.stream().mapToDouble(p -> textureV(p, surface)).min().orElse(0), maxV = face.stream().mapToDouble(p -> textureV(p, surface)).max().orElse(0);
            // Each unit cell overlapping the face's x and V bounds is clipped by four trims to [x,
            // x+1] × [v, v+1].
            for (int x = (int) Math.floor(minX); x < Math.ceil(maxX); x++) for (int v = (int) Math.floor(minV); v < Math.ceil(maxV); v++) {
                var poly = trim(trim(trim(trim(face, surface, true, x, true), surface, true, x + 1, false), surface, false, v, true), surface, false, v + 1, false);
                // floorMod wraps cells outside the grid: x −6 maps to column 9. A cell with no
                // broth cube of its own uses fallback.
                if (poly.size() < 3) continue; float[] uv = tiles[Math.floorMod(x + 5, 10) + 10 * Math.floorMod(v + 5, 10)]; if (uv == null) uv = fallback;
                // Fans triangles from the first vertex and emits each as a quad whose last point
                // repeats. Near-zero normals, from degenerate triangles, are skipped. A mirrored
                // pose reverses the order to keep the winding. UV is the point's offset inside the
                // cell, scaled into the tile's rectangle.
                for (int j = 1; j < poly.size() - 1; j++) { var a = poly.getFirst(); var b = poly.get(j); var c = poly.get(j+1); Vector3f n = new Vector3f((float)(b.x()-a.x()), (float)(b.y()-a.y()), (float)(b.z()-a.z())).cross(new Vector3f((float)(c.x()-a.x()), (float)(c.y()-a.y()), (float)(c.z()-a.z()))); if (n.lengthSquared() < 1e-9) continue; n.normalize(); var points = pose.last().pose().determinant() < 0 ? new BottleLiquid.Point[]{c, b, a, a} : new BottleLiquid.Point[]{a, b, c, c}; for (var p : points) out.addVertex(pose.last(), (float)p.x(), (float)p.y(), (float)p.z()).setColor(255,255,255,255).setUv(uv[0] + (float)(p.x()-x) * (uv[2]-uv[0]), uv[1] + (float)(textureV(p, surface)-v) * (uv[3]-uv[1])).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), n.x, n.y, n.z); }
            }
        }
    }

    /**
     * Corner indices from points for faces −z, +z, −x, +x, +y and −y, in the same order as the
     * normals in NORMALS; bit 4 of a mask is the top and bit 5 the bottom.
     */
    private static final int[][] FACES = {{1,0,3,2},{4,5,6,7},{0,4,7,3},{5,1,2,6},{3,7,6,2},{0,1,5,4}};
    private static final float[][] NORMALS = {{0,0,-1},{0,0,1},{-1,0,0},{1,0,0},{0,1,0},{0,-1,0}};
    /**
     * The handle and tip lie along z, then the spoon bowl is tilted 35° about X: a base plus four
     * rim walls.
     */
    public static void woodenSpoon(PoseStack p, MultiBufferSource b, int l) { var c = b.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)); p.pushPose(); p.scale(.0625f, .0625f, .0625f); woodBox(p, c, l, -.22f, -.11f, -.15f, .22f, .11f, 4.9f, 1); woodBox(p, c, l, -.30f, -.12f, 4.3f, .30f, .12f, 5.0f, 2); p.mulPose(Axis.XP.rotationDegrees(35)); woodBox(p, c, l, -.85f, -.18f, -2f, .85f, -.02f, 0f, 0); woodBox(p, c, l, -.85f, -.02f, -2f, -.66f, .22f, 0f, 2); woodBox(p, c, l, .66f, -.02f, -2f, .85f, .22f, 0f, 2); woodBox(p, c, l, -.66f, -.02f, -2f, .66f, .22f, -1.81f, 2); woodBox(p, c, l, -.66f, -.02f, -.19f, .66f, .22f, 0f, 2); p.popPose(); }
    /**
     * mat selects an 8-texel cell in a four-column grid: mat 9 is column 1, row 2, giving u .25
     * and v .5. All six faces share that cell.
     */
    private static void woodBox(PoseStack p, VertexConsumer c, int l, float x, float y, float z, float X, float Y, float Z, int mat) { float u = (mat % 4 * 8) / 32f, v = (mat / 4 * 8) / 32f; float[][] uv = new float[6][4]; for (int i = 0; i < 6; i++) uv[i] = new float[]{u, v, u + .25f, v + .25f}; CanRenderer.box(p, c, l, x, y, z, X, Y, Z, uv); }
    /** Draws the stew's food pieces lying in the spoon's bowl. */
    public static void spoonFood(ItemStack stack, PoseStack p, MultiBufferSource b, int l) { int mat = stack.is(Items.BEETROOT_SOUP) ? 14 : stack.is(Items.RABBIT_STEW) ? 9 : 5; float u = (mat % 4 * 8 + 2) / 32f; float v = (mat / 4 * 8 + 2) / 32f; p.pushPose(); p.scale(0.0625f, 0.0625f, 0.0625f); p.mulPose(Axis.XP.rotationDegrees(35f)); CanRenderer.solidBox(p, b.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), l, -.55f, .06f, -1.5f, .55f, .19f, -.4f, u, v); var c = b.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)); if (stack.is(Items.RABBIT_STEW)) { woodBox(p,c,l,-.50f,.19f,-1.45f,.05f,.62f,-.88f,11); woodBox(p,c,l,.10f,.19f,-.88f,.49f,.56f,-.46f,9); woodBox(p,c,l,.10f,.19f,-1.5f,.48f,.47f,-1.1f,12); } else if (stack.is(Items.BEETROOT_SOUP)) { woodBox(p,c,l,-.46f,.19f,-1.42f,.05f,.65f,-.9f,14); woodBox(p,c,l,.12f,.19f,-.9f,.49f,.51f,-.49f,13); } else {woodBox(p,c,l,-.28f,.19f,-1.3f,.02f,.53f,-.96f,7); woodBox(p,c,l,-.5f,.5f,-1.48f,.25f,.73f,-.84f,stack.is(Items.SUSPICIOUS_STEW)?8:11);woodBox(p,c,l,.2f,.19f,-.76f,.49f,.45f,-.45f,stack.is(Items.SUSPICIOUS_STEW)?15:7);} woodBox(p,c,l,-.44f,.19f,-.7f,-.1f,.28f,-.42f,10); p.popPose(); }
    /**
     * Corner order here is the one FACES indexes: bit 0 of the index is x, bit 1 is y, bit 2 is z,
     * except that 2/3 and 6/7 run back along x.
     */
    private static float[][] points(float[] lo, float[] hi, float y, float Y) { float x=lo[0],z=lo[2],X=hi[0],Z=hi[2]; return new float[][]{{x,y,z},{X,y,z},{X,Y,z},{x,Y,z},{x,y,Z},{X,y,Z},{X,Y,Z},{x,Y,Z}}; }
    /**
     * The precomputed corners are reused when the span is unchanged. Corners 0 and 3 of each face
     * take uv[0] and the others uv[2]; the first two take uv[3]. A mirrored pose reverses vertex
     * order.
     */
    private static void drawCube(Cube c, PoseStack pose, VertexConsumer o, int light, float y, float Y, int mask) { float[][] p = (y == c.lo[1] && Y == c.hi[1]) ? c.points : points(c.lo,c.hi,y,Y); boolean mirror = pose.last().pose().determinant() < 0; for (int f=0;f<6;f++) if ((mask & (1<<f)) != 0) for (int j=0;j<4;j++) { int i = mirror ? 3 - j : j; float[] v=p[FACES[f][i]]; float u = (i==0||i==3) ? c.uv[0] : c.uv[2], w = i < 2 ? c.uv[3] : c.uv[1]; o.addVertex(pose.last(), v[0],v[1],v[2]).setColor(255,255,255,255).setUv(u,w).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), NORMALS[f][0], NORMALS[f][1], NORMALS[f][2]); } }
}
