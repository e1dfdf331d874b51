/*
 * Draws raw meat, poultry and dried kelp items from palette meshes read from JSON resources, plus
 * steam and fat-drip effects around them. The vanilla entry point wraps the buffer source in
 * PantryBuffers. The pose is centred and scaled, a mesh key is picked, and draw loads the faces
 * through a cache, fixing the winding when the pose is mirrored. Parsed meshes stay cached until
 * invalidate is called. The effect methods take a third flag that switches them to 1/16 units and
 * flips the y direction.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.pantry.KelpUse;
import dev.pantry.PoultryUse;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public final class RawMeatRenderer extends BlockEntityWithoutLevelRenderer {
	
	public RawMeatRenderer() {
		super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
	}

	@Override
	public void renderByItem(ItemStack s, ItemDisplayContext c, PoseStack p, MultiBufferSource b, int light, int overlay) {
		renderByItem(s, c, p, new PantryBuffers(b), light, overlay);
	}


	/**
	 * Corners of a cube spanning -1..1 on each axis; each drip scales them by its own size.
	 */
	private static final float[][] DROP_VERTICES = {
			{ -1, -1, -1 }, { 1, -1, -1 }, { 1, 1, -1 }, { -1, 1, -1 },
			{ -1, -1, 1 },  { 1, -1, 1 },  { 1, 1, 1 },  { -1, 1, 1 }
	};
	/**
	 * Each row is one quad of four indices into DROP_VERTICES, six quads for a closed cube.
	 */
	private static final int[][] DROP_FACES = {
			{ 0, 3, 2, 1 }, { 4, 5, 6, 7 }, { 0, 4, 7, 3 }, { 1, 2, 6, 5 }, { 0, 1, 5, 4 }, { 3, 7, 6, 2 }
	};

	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("pantry", "textures/item/meat_palette.png");

	/**
	 * Keyed by mesh name; once parsed, a face list is reused until invalidate clears the map.
	 */
	private final Map<String, List<PaletteMesh.Face>> cache = new HashMap<>();


	public void invalidate() {
		cache.clear();
	}

	private List<PaletteMesh.Face> load(String key) {
		// If reading fails the lambda throws, so computeIfAbsent stores nothing and the next call
		// retries the load.
		return cache.computeIfAbsent(key, k -> {
			try (var reader = new InputStreamReader(Minecraft.getInstance().getResourceManager()
					.open(ResourceLocation.fromNamespaceAndPath("pantry", "meshes/raw_meat/" + k + ".json")),
					StandardCharsets.UTF_8)) {
				return PaletteMesh.read(reader);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot load raw meat " + k, e);
			}
		});
	}

	public void renderByItem(ItemStack s, ItemDisplayContext c, PoseStack p, PantryBuffers b, int light, int overlay) {
		// ThirdPersonAnimations renders this stack itself in that case: skip this layer.
		if (ThirdPersonAnimations.layerOwns(s, c)) return;
		p.pushPose();
		// The translate runs before the scale, so mesh coordinate 0 lands on the item's centre and
		// one mesh unit becomes 1/16 of a block.
		p.translate(0.5, 0.5, 0.5);
		p.scale(0.0625F, 0.0625F, 0.0625F);
		// Kelp is checked before poultry, and every key gets the "_0" suffix before loading.
		String row = KelpUse.isKelp(s) ? "dried_kelp" : PoultryUse.isPoultry(s) ? PoultryMotion.key(s) : RawMeatMotion.key(s);
		draw(row + "_0", p, b, light);
		p.popPose();
	}

	/** Paints one palette row with the current pose. */
	public void draw(String key, PoseStack p, PantryBuffers b, int light) {
		VertexConsumer out = b.cutout(TEXTURE);
		// a mirrored pose flips the face winding
		boolean mirror = p.last().pose().determinant() < 0;
		PaletteMesh.draw(load(key), mirror, p, out, light);
	}


	/** Rising steam from the surface and dripping fat from the bottom. */
	public void warm(PoseStack p, PantryBuffers b, int light, Vector3f surface, Vector3f bottom, float time, boolean third) {
		steam(p, b, light, surface, time, third);
		// 34 + time % 24 always falls in 34..57, inside the drip window; for example, time 30
		// gives t 40, which shows drop 0 at age 6 and drop 1 at age 2.
		drips(p, b, light, bottom, 34 + time % 24, third, true);
	}

	/** Steam wisps rising from the cooked surface. */
	public void steam(PoseStack p, PantryBuffers b, int light, Vector3f surface, float time, boolean third) {
		float unit = third ? 0.0625F : 1; //third person works in 1/16 units
		float up = third ? -1 : 1; //third person rises along negative y
		for (int i = 0; i < 5; i++) {
			// Each puff is 4 ticks behind the previous one in a 24-tick cycle, so life runs 0..1.
			// Puffs are spread by i - 2 (-2..2) with a sideways sine wobble.
			float life = (time + i * 4) % 24 / 24, x = surface.x + (i - 2) * (third ? 0.75F : 0.035F) + (third ? 0.2F : 0.014F) * (float)Math.sin(life * 6 + i);
			float y = surface.y + up * (third ? 0.25F + life * 4.6F : 0.02F + life * 0.23F);
			float size = third ? 0.45F + life * 0.55F : 0.013F + life * 0.019F;
			// The sine makes alpha peak at 86 when life is 0.5 and fade to 0 at both ends of the
			// cycle.
			int alpha = (int)(86 * Math.sin(life * Math.PI));
			WarmSteam.puff(p, b, light, x * unit, y * unit, surface.z * unit, size * unit, alpha);
			if (third) { //mirrored twin of the same puff
				p.pushPose();
				p.translate(x * unit, y * unit, surface.z * unit);
				p.scale(-1, 1, 1);
				WarmSteam.puff(p, b, light, 0, 0, 0, size * unit, alpha);
				p.popPose();
			}
		}
	}

	/** Fat drops falling from the cut, accelerating and fading. */
	public void drips(PoseStack p, PantryBuffers b, int light, Vector3f cut, float t, boolean third, boolean cooked) {
		if (t < 34 || t >= 60) return; //drops only fall in this time window
		VertexConsumer out = b.translucent(TEXTURE);
		float unit = third ? 0.0625F : 1;
		float down = third ? 1 : -1; //third person falls along positive y
		for (int i = 0; i < 6; i++) {
			// Drop i starts at 34 + 4i and is drawn only for ages 0..11.
			float age = t - (34 + i * 4);
			if (age < 0 || age > 11) continue;
			float size = third ? 0.16F : 0.009F;
			float x = cut.x + ((i % 3) - 1) * (third ? 0.33F : 0.017F);
			// Distance grows with age squared, so the fall speeds up; in third person, age 4 gives
			// 0.025 * 16 = 0.4.
			float y = cut.y + down * (third ? 0.025F : 0.0013F) * age * age;
			float z = cut.z;
			for (var f : DROP_FACES)
				for (int index : f) {
					var a = DROP_VERTICES[index];
					// Each drop is stretched 1.6 times along y. Alpha falls from 125 to 26 at age
					// 11, and every vertex samples the same texture point.
					out.addVertex(p.last(), (x + a[0] * size) * unit, (y + a[1] * size * 1.6F) * unit, (z + a[2] * size) * unit)
							.setColor(cooked ? 0xF2 : 0xBE, cooked ? (i % 2 == 0 ? 0xBE : 0x9B) : 0x20,
									cooked ? 0x30 : 0x2A, (int)(125 * (1 - age / 14))).setUv(0.96875F, 0.96875F)
							.setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p.last(), 0, 1, 0);
				}
		}
	}
}
