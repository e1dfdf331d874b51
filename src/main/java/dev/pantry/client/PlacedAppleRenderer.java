/*
 * Draws a placed food entity in one of two ways. When many placed foods are near the camera and
 * this one is far away, it draws a flat item that faces the camera. Otherwise it draws a custom
 * model for that food, scaled and lifted so its lowest point sits on the entity's origin. Foods
 * within 24 blocks also get warmth or steam effects. The count of nearby placed foods is cached in
 * this renderer's fields once per game tick, so every entity drawn in that tick shares it.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.pantry.KelpUse;
import dev.pantry.PlacedAppleEntity;
import dev.pantry.PoultryUse;
import dev.pantry.RawMeatUse;
import dev.norneria.core.EatingPreferences;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

public final class PlacedAppleRenderer extends EntityRenderer<PlacedAppleEntity> {
    /**
     * Squared so it can be compared with distanceToSqr directly: 24 blocks becomes 576.
     */
    private static final double EFFECT_DISTANCE_SQR = 24.0 * 24.0;
    private final ItemRenderer items;
    /**
     * Long.MIN_VALUE never equals a real game time, so the first call always recounts;
     * nearbyPlaced then holds that tick's count.
     */
    private long densityTick = Long.MIN_VALUE;
    private int nearbyPlaced;

    /**
     * scale converts model units to blocks, and minimumY is the model's lowest Y in model units.
     * For bread (0.030, -2.0), render translates by -(-2.0 × 0.030) = +0.06 blocks, which rests
     * the bottom on the ground.
     */
    private record Visual(float scale, float minimumY, float rotateX, float rotateZ) {
        Visual(float scale, float minimumY) {
            this(scale, minimumY, 0.0F, 0.0F);
        }
    }

    public PlacedAppleRenderer(EntityRendererProvider.Context context) {
        super(context);
        items = context.getItemRenderer();
        shadowRadius = 0.12F;
    }

    @Override
    public void render(PlacedAppleEntity entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        ItemStack stack = entity.getItem();
        if (stack.isEmpty()) return;
        // This outer push is popped on both return paths before super.render, so the base renderer
        // gets the pose it was given.
        pose.pushPose();
        if (usePixelLod(entity)) {
            renderPixelLod(entity, stack, pose, buffers, light);
            pose.popPose();
            super.render(entity, yaw, partial, pose, buffers, light);
            return;
        }
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - entity.getYRot()));
        // The inner push keeps the item scale and rotations away from the idle effects, which are
        // placed in entity-height units.
        pose.pushPose();
        // Bottles skip the Visual table and always use scale 0.6 with a lowest point of 0.12.
        if (isBottle(stack)) {
            renderNormalized(stack, pose, buffers, light, 0.6F, 0.12F, PantryClient.bottleRenderer());
        } else {
            Visual visual = visual(stack);
            // The translate comes before scale so the lift is in block units; the X and Z
            // rotations that follow turn the already scaled model about the lifted origin.
            pose.translate(0.0F, -visual.minimumY * visual.scale, 0.0F);
            pose.scale(visual.scale, visual.scale, visual.scale);
            if (visual.rotateX != 0.0F) pose.mulPose(Axis.XP.rotationDegrees(visual.rotateX));
            if (visual.rotateZ != 0.0F) pose.mulPose(Axis.ZP.rotationDegrees(visual.rotateZ));
            drawRaw(stack, pose, buffers, light);
        }
        pose.popPose();
        // Effects are skipped beyond 24 blocks even when the full model is drawn.
        if (entityRenderDispatcher.distanceToSqr(entity) <= EFFECT_DISTANCE_SQR) {
            renderIdleEffects(entity, stack, pose, buffers, light, partial);
        }
        pose.popPose();
        super.render(entity, yaw, partial, pose, buffers, light);
    }

    /**
     * Returns true only when the nearby count reaches the configured threshold and this entity is
     * farther than the configured detail distance. Example: with a threshold of 50 and a distance
     * of 16 (256 squared), 60 nearby foods and an entity 20 blocks away (400 > 256) give the flat
     * item.
     */
    private boolean usePixelLod(PlacedAppleEntity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        Entity camera = minecraft.getCameraEntity();
        // With no level or camera entity, the full model is always used.
        if (level == null || camera == null) return false;
        long tick = level.getGameTime();
        // getEntitiesOfClass runs once per game tick and not once per rendered entity; the search
        // box is the camera's bounds grown by 32 blocks on every side.
        if (densityTick != tick) {
            densityTick = tick;
            nearbyPlaced = level.getEntitiesOfClass(PlacedAppleEntity.class, camera.getBoundingBox().inflate(32.0)).size();
        }
        EatingPreferences settings = EatingClientConfig.get();
        // -1 marks the case below the threshold, and the detailDistance >= 0 check then keeps the
        // full model.
        double detailDistance = nearbyPlaced >= settings.placedFoodLodCount()
                ? settings.placedFoodDetailDistance() * settings.placedFoodDetailDistance()
                : -1.0;
        return detailDistance >= 0.0 && entityRenderDispatcher.distanceToSqr(entity) > detailDistance;
    }

    private void renderPixelLod(PlacedAppleEntity entity, ItemStack stack, PoseStack pose, MultiBufferSource buffers, int light) {
        // Fill most of the placed entity's logical bounds from every horizontal angle.
        // Turn the flat item model so that it faces the camera.
        float size = Math.max(entity.getBbWidth(), entity.getBbHeight());
        // Moves the origin to the middle of the bounds so the billboard turns about its center;
        // the size × 1.35 scale lets the item fill the larger of width and height.
        pose.translate(0.0F, entity.getBbHeight() * 0.5F, 0.0F);
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        pose.scale(size * 1.35F, size * 1.35F, size * 1.35F);
        // The model comes from VanillaFoodModels instead of the stack's own baked model.
        items.render(stack, ItemDisplayContext.FIXED, false, pose, buffers, light, OverlayTexture.NO_OVERLAY, VanillaFoodModels.model(stack));
    }

    /**
     * Cooked meat or poultry gets a warmth effect between points at 82% and 45% of the entity
     * height. Baked potatoes and filled stews get steam at 88%. Every other food gets nothing.
     * tickCount + partial keeps the animation smooth between ticks.
     */
    private static void renderIdleEffects(
            PlacedAppleEntity entity,
            ItemStack stack,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            float partial
    ) {
        float height = entity.getBbHeight();
        PantryBuffers pantryBuffers = new PantryBuffers(buffers);
        if (RawMeatUse.isCooked(stack) || PoultryUse.isCooked(stack)) {
            PantryClient.rawMeatRenderer().warm(pose, pantryBuffers, light, new Vector3f(0.0F, height * 0.82F, 0.0F), new Vector3f(0.0F, height * 0.45F, 0.04F), entity.tickCount + partial, false);
        } else if (stack.is(Items.BAKED_POTATO) || isFilledStew(stack)) {
            PantryClient.rawMeatRenderer().steam(pose, pantryBuffers, light, new Vector3f(0.0F, height * 0.88F, 0.0F), entity.tickCount + partial, false);
        }
    }

    /**
     * The final translate by -0.5 on X and Z centers a model drawn in the 0..1 block space used by
     * renderByItem. For bottles (0.6, 0.12) the lift is 0.072 blocks.
     */
    private static void renderNormalized(
            ItemStack stack,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            float scale,
            float minimumY,
            BlockEntityWithoutLevelRenderer renderer
    ) {
        pose.translate(0.0F, -minimumY * scale, 0.0F);
        pose.scale(scale, scale, scale);
        pose.translate(-0.5, 0.0, -0.5);
        renderer.renderByItem(stack, ItemDisplayContext.FIXED, pose, buffers, light, OverlayTexture.NO_OVERLAY);
    }

    /**
     * Picks a renderer by item, with the crunch renderer as the fallback for every food not
     * matched here. isMeat includes dried kelp, so kelp is handled inside the meat branch.
     */
    private static void drawRaw(ItemStack stack, PoseStack pose, MultiBufferSource buffers, int light) {
        if (isMeat(stack)) {
            // Kelp is checked first, then poultry; other meats take their key from RawMeatMotion.
            // The chosen key gets "_0" appended.
            String key = KelpUse.isKelp(stack) ? "dried_kelp" : PoultryUse.isPoultry(stack) ? PoultryMotion.key(stack) : RawMeatMotion.key(stack);
            PantryClient.rawMeatRenderer().draw(key + "_0", pose, new PantryBuffers(buffers), light);
        } else if (stack.is(Items.BREAD)) {
            PantryClient.breadRenderer().draw("full", pose, buffers, light);
        } else if (stack.is(Items.ROTTEN_FLESH) || stack.is(Items.SPIDER_EYE)) {
            PantryClient.taintedRenderer().draw(stack, 0, pose, buffers, light);
        } else if (stack.is(Items.COOKIE) || stack.is(Items.PUMPKIN_PIE)) {
            PantryClient.snackRenderer().draw(stack.is(Items.COOKIE) ? "cookie_0" : "pumpkin_pie_cw_0", pose, buffers, light);
        } else if (stack.is(Items.SWEET_BERRIES) || stack.is(Items.GLOW_BERRIES)) {
            PantryClient.berryRenderer().draw(stack, 0, pose, buffers, light);
        } else if (isFish(stack)) {
            PantryClient.fishRenderer().draw(stack, 0, pose, buffers, light);
        } else if (stack.is(Items.MILK_BUCKET) || stack.is(Items.BUCKET)) {
            PantryClient.bucketRenderer().draw(stack, pose, buffers, light, 1.0F, 0.0F, false);
        } else if (isStew(stack)) {
            PantryClient.stewRenderer().draw(stack, pose, buffers, light, -1.0F);
        } else {
            PantryClient.crunchRenderer().draw(stack, 0, pose, buffers, light);
        }
    }

    /**
     * The order of checks decides the result. Chicken is tested before isMeat, so it gets 0.032
     * and not 0.027. Mutton and rabbit fall through to the isMeat default of 0.027. Fish other
     * than pufferfish are turned 90° about X. Any food not listed gets (0.028125, -3.5).
     */
    private static Visual visual(ItemStack stack) {
        if (isFish(stack)) return stack.is(Items.PUFFERFISH) ? new Visual(0.032F, -5.0F) : new Visual(0.032F, -3.0F, 90.0F, 0.0F);
        if (stack.is(Items.CHICKEN) || stack.is(Items.COOKED_CHICKEN)) return new Visual(0.032F, -1.0F);
        if (stack.is(Items.BEEF) || stack.is(Items.PORKCHOP) || stack.is(Items.COOKED_BEEF) || stack.is(Items.COOKED_PORKCHOP)) return new Visual(0.023F, -1.0F);
        if (isMeat(stack)) return stack.is(Items.DRIED_KELP) ? new Visual(0.028F, 0.0F) : new Visual(0.027F, -1.0F);
        if (stack.is(Items.BREAD)) return new Visual(0.030F, -2.0F);
        if (stack.is(Items.COOKIE)) return new Visual(0.029F, -1.0F);
        if (stack.is(Items.PUMPKIN_PIE)) return new Visual(0.032F, -1.5F);
        if (stack.is(Items.ROTTEN_FLESH)) return new Visual(0.027F, -1.0F);
        if (stack.is(Items.SPIDER_EYE)) return new Visual(0.030F, -2.5F, 0.0F, 90.0F);
        if (stack.is(Items.SWEET_BERRIES)) return new Visual(0.031F, -3.75F, 0.0F, 90.0F);
        if (stack.is(Items.GLOW_BERRIES)) return new Visual(0.029F, -3.5F);
        if (stack.is(Items.MILK_BUCKET) || stack.is(Items.BUCKET)) return new Visual(0.036F, 0.0F);
        if (isStew(stack)) return new Visual(0.036F, 0.0F);
        if (stack.is(Items.CARROT) || stack.is(Items.GOLDEN_CARROT)) return new Visual(0.033F, -2.5F, 0.0F, 90.0F);
        if (stack.is(Items.BEETROOT)) return new Visual(0.030F, -3.0F, 0.0F, 90.0F);
        if (stack.is(Items.POTATO) || stack.is(Items.BAKED_POTATO)) return new Visual(0.030F, -2.5F);
        if (stack.is(Items.POISONOUS_POTATO)) return new Visual(0.029F, -2.5F);
        if (stack.is(Items.MELON_SLICE)) return new Visual(0.042F, -2.5F);
        return new Visual(0.028125F, -3.5F);
    }

    private static boolean isBottle(ItemStack stack) {
        return stack.is(Items.POTION) || stack.is(Items.GLASS_BOTTLE)
                || stack.is(Items.HONEY_BOTTLE) || stack.is(Items.OMINOUS_BOTTLE);
    }

    /**
     * Includes the empty bowl, so a bowl is drawn by the stew renderer at stew scale.
     */
    private static boolean isStew(ItemStack stack) {
        return stack.is(Items.MUSHROOM_STEW) || stack.is(Items.BEETROOT_SOUP)
                || stack.is(Items.RABBIT_STEW) || stack.is(Items.SUSPICIOUS_STEW)
                || stack.is(Items.BOWL);
    }

    /**
     * Leaves out the empty bowl, so a placed bowl never steams.
     */
    private static boolean isFilledStew(ItemStack stack) {
        return stack.is(Items.MUSHROOM_STEW) || stack.is(Items.BEETROOT_SOUP)
                || stack.is(Items.RABBIT_STEW) || stack.is(Items.SUSPICIOUS_STEW);
    }

    private static boolean isFish(ItemStack stack) {
        return stack.is(Items.COD) || stack.is(Items.COOKED_COD)
                || stack.is(Items.SALMON) || stack.is(Items.COOKED_SALMON)
                || stack.is(Items.TROPICAL_FISH) || stack.is(Items.PUFFERFISH);
    }

    private static boolean isMeat(ItemStack stack) {
        return stack.is(Items.BEEF) || stack.is(Items.PORKCHOP) || stack.is(Items.MUTTON)
                || stack.is(Items.COOKED_BEEF) || stack.is(Items.COOKED_PORKCHOP)
                || stack.is(Items.COOKED_MUTTON) || stack.is(Items.CHICKEN)
                || stack.is(Items.COOKED_CHICKEN)
                || stack.is(Items.RABBIT) || stack.is(Items.COOKED_RABBIT) || stack.is(Items.DRIED_KELP);
    }

    /**
     * Always the block atlas; the drawing itself goes through the item and food renderers above.
     */
    @Override public ResourceLocation getTextureLocation(PlacedAppleEntity entity) { return TextureAtlas.LOCATION_BLOCKS; }
}
