/*
 * Draws the dropped item entity for a placed apple, bobbing and turning like a normal dropped item
 * but using the model from VanillaFoodModels.model for its stack.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Renders the placed-apple drop as a bobbing, spinning {@link ItemEntity} drawn with
 * the food model from {@link VanillaFoodModels}.
 */
public final class PlacedAppleDropRenderer extends EntityRenderer<ItemEntity> {
	private final ItemRenderer items;

	public PlacedAppleDropRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.items = context.getItemRenderer();
		this.shadowRadius = 0.15F;
		this.shadowStrength = 0.75F;
	}

	@Override
	public void render(ItemEntity apple, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
		pose.pushPose();
		// Sine of age over ten plus the entity's own phase, scaled by 0.1 and lifted by 0.1, keeps
		// the bob between 0 and 0.2; at sine 0.5 it is 0.15.
		float bob = Mth.sin((apple.getAge() + partial) / 10.0F + apple.bobOffs) * 0.1F + 0.1F;
		pose.translate(0.0F, bob + 0.1F, 0.0F);
		pose.mulPose(Axis.YP.rotation(apple.getSpin(partial)));

		// The last argument supplies the model to draw, so the food model is used in the ground
		// display context.
		this.items.render(apple.getItem(), ItemDisplayContext.GROUND, false, pose, buffers, light,
		        OverlayTexture.NO_OVERLAY, VanillaFoodModels.model(apple.getItem()));

		// Popping before super.render keeps the bob and spin off whatever the base renderer draws.
		pose.popPose();
		super.render(apple, yaw, partial, pose, buffers, light);
	}

	@Override
	public ResourceLocation getTextureLocation(ItemEntity apple) {
		return TextureAtlas.LOCATION_BLOCKS;
	}
}
