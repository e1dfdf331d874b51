/*
 * Wraps a MultiBufferSource and forwards every getBuffer call to it. The helpers pick render types
 * and draw model parts and items through this wrapper. The firstPerson flag changes only which
 * render type cutout uses for the can texture. submitItem passes the wrapper itself to the item
 * renderer, so item geometry also goes through getBuffer and then to the wrapped source.
 */
package dev.pantry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * MultiBufferSource wrapper that forwards getBuffer to the wrapped source and
 * adds helpers for picking render types and drawing parts and items.
 */
public final class PantryBuffers implements MultiBufferSource {
    private final MultiBufferSource inner;
    private final boolean firstPerson;

    public PantryBuffers(MultiBufferSource inner) { this(inner, false); }

    public PantryBuffers(MultiBufferSource inner, boolean firstPerson) {
        this.inner = inner;
        this.firstPerson = firstPerson;
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) { return inner.getBuffer(type); }

    /** Cutout without culling; the can texture in first person uses the hand render type instead. */
    public VertexConsumer cutout(ResourceLocation texture) {
        // The hand render type is used only when this wrapper is first-person and the texture
        // equals CanRenderer.TEXTURE. Every other case gets entityCutoutNoCull.
        boolean hand = firstPerson && texture.equals(CanRenderer.TEXTURE);
        return getBuffer(hand ? CanRenderTypes.HAND : RenderType.entityCutoutNoCull(texture));
    }

    public VertexConsumer translucent(ResourceLocation texture) { return getBuffer(RenderType.entityTranslucent(texture)); }

    /** Draws a model part into the buffer for the given render type. */
    public void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int light) {
        part.render(pose, getBuffer(type), light, OverlayTexture.NO_OVERLAY);
    }

    public void submitItem(PoseStack pose, ItemStack stack, ItemDisplayContext display, LivingEntity wielder, int light, int outline) {
        var mc = Minecraft.getInstance();
        // The left-hand flag is true only for the two left-hand display contexts. The seed is the
        // wielder's id plus the display ordinal, so each context of one entity gets its own seed.
        mc.getItemRenderer().renderStatic(wielder, stack, display,
                display == ItemDisplayContext.THIRD_PERSON_LEFT_HAND || display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                pose, this, wielder.level(), light, OverlayTexture.NO_OVERLAY, wielder.getId() + display.ordinal());
    }

}
