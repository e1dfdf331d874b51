/*
 * Breaks each face of a liquid body into square pixel cells and colors every cell from a shared
 * brightness texture, so the liquid looks blocky and can drift when tilted. pixels walks each
 * face, picks a 2D projection for it, clips the face against every grid column and row it spans,
 * and passes each non-empty cell polygon to a PixelConsumer with the face normal and a color.
 * render is one such consumer and writes each cell as vertices. color samples a single point the
 * same way. Time and the liquid's Z tilt decide both the grid shift and whether the texture is
 * sampled as flowing.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.pantry.client.BottleLiquid.Point;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Vector3f;

/**
 * Pixelated liquid shading and motion.
 *
 * <p>Every surface and side face of the liquid is clipped into a grid of
 * pixels, each colored from the liquid texture. When the liquid is tilted the
 * grid drifts along one axis.</p>
 */
public final class LiquidAppearance {
	/**
	 * Cell size in model units; a coordinate divided by this and floored gives its cell, so 0.8
	 * falls in cell 2.
	 */
	private static final double PIXEL = 0.375;
	/**
	 * Squared-length floor below which a face normal counts as degenerate and the face is skipped.
	 */
	private static final double EPSILON = 1.0E-8;
	/**
	 * Scale time into the sampler's animation seconds; style 1 takes the honey value.
	 */
	private static final double DRINK_FLOW_SPEED = 0.25;
	private static final double HONEY_FLOW_SPEED = 0.10;
	/**
	 * Grid drift per unit of time, in pixels, used by flowOffset; style 1 takes the honey value.
	 */
	private static final double DRINK_DRIFT_PIXELS = 2.0;
	private static final double HONEY_DRIFT_PIXELS = 0.8;

	private LiquidAppearance() {
	}

	/**
	 * Style 0 is translucent with alpha 145; every other style is opaque.
	 */
	static int alpha(int style) {
		return style == 0 ? 145 : 255;
	}

	public static void render(
			BottleLiquid.Surface liquid,
			PoseStack pose,
			VertexConsumer out,
			int light,
			int color,
			int style,
			double time
	) {
		// A negative determinant means the pose contains a reflection, which reverses triangle
		// winding.
		boolean mirrored = pose.last().pose().determinant() < 0.0F;
		pixels(liquid, color, style, time, (polygon, normal, pixelColor) -> {
			// Fans the convex cell polygon from its first point, so an n-gon yields n-2 triangles.
			for (int i = 1; i < polygon.size() - 1; ++i) {
				Point first = polygon.getFirst();
				Point second = polygon.get(i);
				Point third = polygon.get(i + 1);

				/* A mirrored pose flips the winding, so emit the vertices in
				 * reverse order. Each triangle is padded to a quad by repeating
				 * one vertex. */
				Point[] vertices = mirrored
						? new Point[] {third, second, first, first}
						: new Point[] {first, second, third, third};
				for (Point vertex : vertices) {
					// Every vertex uses one fixed UV, so the visible color comes only from the
					// vertex color.
					out.addVertex(pose.last(), (float) vertex.x(), (float) vertex.y(), (float) vertex.z())
							.setColor((pixelColor >> 16) & 0xFF, (pixelColor >> 8) & 0xFF, pixelColor & 0xFF, alpha(style))
							.setUv(0.5F, 0.5F)
							.setOverlay(OverlayTexture.NO_OVERLAY)
							.setLight(light)
							.setNormal(pose.last(), normal.x, normal.y, normal.z);
				}
			}
		});
	}

	/** Clips every surface and side face to the pixel grid. */
	static void pixels(BottleLiquid.Surface liquid, int baseColor, int style, double time, PixelConsumer consumer) {
		for (List<Point> source : liquid.faces()) {
			if (source.size() < 3) {
				continue;
			}
			Point first = source.getFirst();
			Point second = source.get(1);
			Point third = source.get(2);
			// Normal from the cross product of the first two edges, so it follows the face's
			// winding.
			Vector3f normal = new Vector3f(
					(float) (second.x() - first.x()),
					(float) (second.y() - first.y()),
					(float) (second.z() - first.z())
			).cross(new Vector3f(
					(float) (third.x() - first.x()),
					(float) (third.y() - first.y()),
					(float) (third.z() - first.z())
			));
			if (normal.lengthSquared() < EPSILON) {
				continue;
			}
			normal.normalize();

			/* A face is part of the top surface when all its points lie on the
			 * liquid's surface plane. */
			boolean surface = true;
			for (Point point : source) {
				double plane = liquid.nx() * point.x() + liquid.ny() * point.y() + liquid.nz() * point.z();
				if (Math.abs(plane - liquid.height()) > 1.0E-6) {
					surface = false;
					break;
				}
			}
			// Side faces that face more along X project onto Z and Y (1); others project onto X
			// and Y (2).
			int projection = surface ? 0
					: Math.abs(normal.x) > Math.abs(normal.z) ? 1 : 2;
			// Bounding box in projected coordinates, which fixes the range of cells to try.
			double minU = Double.POSITIVE_INFINITY;
			double maxU = Double.NEGATIVE_INFINITY;
			double minV = Double.POSITIVE_INFINITY;
			double maxV = Double.NEGATIVE_INFINITY;
			for (Point point : source) {
				double u = coordinate(point, liquid, projection, true);
				double v = coordinate(point, liquid, projection, false);
				minU = Math.min(minU, u);
				maxU = Math.max(maxU, u);
				minV = Math.min(minV, v);
				maxV = Math.max(maxV, v);
			}

			double offset = flowOffset(time, style, liquid.nz(), surface);
			// Example: minU 0.1 and maxU 0.8 give floor 0.27 = 0 and ceil 2.13 = 3, so columns 0
			// to 2.
			for (int u = (int) Math.floor(minU / PIXEL); u < (int) Math.ceil(maxU / PIXEL); ++u) {
				for (int v = (int) Math.floor(minV / PIXEL - offset); v < (int) Math.ceil(maxV / PIXEL - offset); ++v) {
					// Four half-plane clips cut the face down to one cell: above and below in U,
					// then the V band shifted by the drift offset.
					List<Point> polygon = clip(source, liquid, projection, true, u * PIXEL, true);
					polygon = clip(polygon, liquid, projection, true, (u + 1) * PIXEL, false);
					polygon = clip(polygon, liquid, projection, false, (v + offset) * PIXEL, true);
					polygon = clip(polygon, liquid, projection, false, (v + 1 + offset) * PIXEL, false);
					// Cells the face only touches or misses leave fewer than three points and are
					// dropped.
					if (polygon.size() >= 3) {
						// The color uses the unshifted row index, so the pattern travels with the
						// drifting grid.
						consumer.accept(polygon, normal, pixelColor(u, v, baseColor, style, time, liquid.nz(), surface));
					}
				}
			}
		}
	}

	/**
	 * On the top surface, U is X and V runs along the surface plane across X; side faces use Z or
	 * X as U and Y as V.
	 */
	private static double coordinate(Point point, BottleLiquid.Surface liquid, int projection, boolean firstAxis) {
		if (projection == 0) {
			return firstAxis ? point.x() : -liquid.nz() * point.y() + liquid.ny() * point.z();
		}
		return firstAxis ? (projection == 1 ? point.z() : point.x()) : point.y();
	}

	/**
	 * Sutherland-Hodgman clip against one line in projected space; distances are negated when
	 * keeping the lower side, so non-negative always means kept.
	 */
	private static List<Point> clip(
			List<Point> source,
			BottleLiquid.Surface liquid,
			int projection,
			boolean firstAxis,
			double limit,
			boolean keepGreaterOrEqual
	) {
		List<Point> result = new ArrayList<>();
		if (source.isEmpty()) {
			return result;
		}
		// Starting from the last point also tests the closing edge back to the first point.
		Point previous = source.getLast();
		double previousDistance = coordinate(previous, liquid, projection, firstAxis) - limit;
		if (!keepGreaterOrEqual) {
			previousDistance = -previousDistance;
		}
		for (Point current : source) {
			double currentDistance = coordinate(current, liquid, projection, firstAxis) - limit;
			if (!keepGreaterOrEqual) {
				currentDistance = -currentDistance;
			}
			// A sign change means the edge crosses the limit; distances 0.2 then -0.6 give amount
			// 0.2 / 0.8 = 0.25.
			if ((previousDistance >= 0.0) != (currentDistance >= 0.0)) {
				double amount = previousDistance / (previousDistance - currentDistance);
				result.add(previous.lerp(current, amount));
			}
			// Points exactly on the limit count as inside, so a shared cell edge belongs to both
			// cells.
			if (currentDistance >= 0.0) {
				result.add(current);
			}
			previous = current;
			previousDistance = currentDistance;
		}
		return result;
	}

	private static double flowOffset(double time, int style, double tiltZ, boolean topSurface) {
		if (time <= 0.0 || Math.abs(tiltZ) <= 0.12) {
			return 0.0;
		}
		// The top surface drifts with the sign of the tilt; side faces always drift negative.
		double screenDirection = topSurface
				? tiltZ < 0.0 ? 1.0 : -1.0
				: -1.0;
		double speed = style == 1 ? HONEY_DRIFT_PIXELS : DRINK_DRIFT_PIXELS;
		double endlessDrift = time * speed;
		// Wrapped below 16 pixels; time 10 at speed 2 gives 20 % 16 = 4.
		return screenDirection * (endlessDrift % 16.0);
	}

	private static int pixelColor(int u, int v, int baseColor, int style, double time, double tiltZ, boolean topSurface) {
		// Same threshold as flowOffset, so the texture animates as flowing exactly when the grid
		// drifts.
		boolean flowing = time > 0.0 && Math.abs(tiltZ) > 0.12;
		double seconds = Math.max(0.0, time) * (style == 1 ? HONEY_FLOW_SPEED : DRINK_FLOW_SPEED);
		/* The texture's V direction follows the tilt on the top surface and is
		 * fixed on the side faces. */
		int materialV = topSurface
				? tiltZ < 0.0 ? v : -v
				: -v;
		double brightness = VanillaLiquidTexture.sample(u, materialV, flowing, seconds);
		if (style == 1) {
			return mix(0xCB8B2C, 0xE4AE46, brightness);
		}
		if (style == 3) {
			return mix(0xF0F0E7, 0xFFFDF4, brightness);
		}
		// Other styles darken the base color by at most 18 percent: brightness 0 keeps 82 percent
		// of each channel.
		return mix(0x000000, baseColor, 0.82 + 0.18 * brightness);
	}

	/** Samples the liquid color at one point. */
	static int color(Point point, BottleLiquid.Surface liquid, int baseColor, int style, double time) {
		// Always uses the top-surface projection and no drift offset, even for points off the
		// surface.
		double plane = liquid.nx() * point.x() + liquid.ny() * point.y() + liquid.nz() * point.z();
		boolean topSurface = Math.abs(plane - liquid.height()) < 1.0E-6;
		int u = (int) Math.floor(point.x() / PIXEL);
		double projectedV = -liquid.nz() * point.y() + liquid.ny() * point.z();
		int v = (int) Math.floor(projectedV / PIXEL);
		return pixelColor(u, v, baseColor, style, time, liquid.nz(), topSurface);
	}

	/**
	 * Blends each RGB channel linearly and rounds; the result's alpha byte is zero. Channels 0 and
	 * 200 at 0.82 give 164.
	 */
	private static int mix(int from, int to, double amount) {
		amount = Math.max(0.0, Math.min(1.0, amount));
		int result = 0;
		for (int shift : new int[] {16, 8, 0}) {
			int start = (from >> shift) & 0xFF;
			int end = (to >> shift) & 0xFF;
			result |= (int) Math.round(start * (1.0 - amount) + end * amount) << shift;
		}
		return result;
	}

	@FunctionalInterface
	interface PixelConsumer {
		/**
		 * Receives a convex cell polygon in model space, its source face's unit normal and an RGB
		 * color.
		 */
		void accept(List<Point> polygon, Vector3f normal, int color);
	}
}
