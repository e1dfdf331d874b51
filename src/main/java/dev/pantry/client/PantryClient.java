/*
 * Hooks the client side of the mod into the mod event bus: two place keybinds, renderers for the
 * two placed-apple entity types, a food layer on each player renderer, and one custom item
 * renderer per food family. Each family renderer lives in a static field that stays null until its
 * getter first runs. The item extensions registered here call those getters on every
 * getCustomRenderer request, so a renderer is built the first time an item of its family is drawn.
 * The reload listener reads the same fields and invalidates only the renderers already built.
 * The settings screen is offered to the mod list through the mod container.
 */
package dev.pantry.client;

import dev.pantry.Pantry;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client-only wiring: the place keybinds, the placed-apple entity renderers, the
 * third-person layer on every player model, and the per-family item renderers.
 *
 * <p>The family renderers are built lazily and cached behind static fields, then
 * registered as each item's BlockEntityWithoutLevelRenderer. The same instances
 * are invalidated on resource reload.
 */
@EventBusSubscriber(modid = "pantry", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PantryClient {
    /**
     * Cached family renderers, shared by the getters, the item extensions and the reload listener;
     * each stays null until its getter is first called and is then reused for every item mapped to
     * that family.
     */
    private static RawMeatRenderer rawMeatRenderer;
    private static CrunchRenderer crunchRenderer;
    private static BreadRenderer breadRenderer;
    private static TaintedRenderer taintedRenderer;
    private static SnackRenderer snackRenderer;
    private static BerryRenderer berryRenderer;
    private static FishRenderer fishRenderer;
    private static BucketRenderer bucketRenderer;
    private static StewRenderer stewRenderer;
    /**
     * Holds the CanRenderer used by the three can items.
     */
    private static CanRenderer canRenderer;
    private static BottleRenderer bottleRenderer;

    /**
     * Registers both place keybinds with the client so they can be bound in the controls screen
     * and read while playing.
     */
    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        event.register(PlacedFoodKeys.PLACE_ONE);
        event.register(PlacedFoodKeys.PLACE_DISPLAY);
    }

    /**
     * Binds the two placed-apple entity types to their renderers; the constructor references are
     * called with a renderer context when entity renderers are built.
     */
    @SubscribeEvent
    public static void entityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(Pantry.PLACED_APPLE.get(), PlacedAppleRenderer::new);
        event.registerEntityRenderer(Pantry.PLACED_APPLE_DROP.get(), PlacedAppleDropRenderer::new);
    }

    /**
     * Attaches the third-person food layer to the renderer of every player skin model.
     */
    @SubscribeEvent
    public static void playerLayers(EntityRenderersEvent.AddLayers event) {
        // Visits every player skin model, so the layer is added to each player renderer rather
        // than only one.
        for (PlayerSkin.Model skin : event.getSkins()) {
            EntityRenderer<? extends Player> renderer = event.getSkin(skin);
            // getSkin returns a general EntityRenderer, so the pattern match both checks for a
            // PlayerRenderer and gives the typed reference that addLayer and the layer constructor
            // need; any other renderer is skipped.
            if (renderer instanceof PlayerRenderer playerRenderer) {
                playerRenderer.addLayer(new ThirdPersonFoodLayer(playerRenderer));
            }
        }
    }

    /**
     * Creates the raw-meat renderer on the first call and returns that same instance afterwards;
     * the getters below follow the same pattern. Reload only invalidates an instance and never
     * clears its field, so a built instance stays in use from then on.
     */
    public static RawMeatRenderer rawMeatRenderer() {
        if (rawMeatRenderer == null) {
            rawMeatRenderer = new RawMeatRenderer();
        }
        return rawMeatRenderer;
    }

    public static CrunchRenderer crunchRenderer() {
        if (crunchRenderer == null) {
            crunchRenderer = new CrunchRenderer();
        }
        return crunchRenderer;
    }

    public static BreadRenderer breadRenderer() {
        if (breadRenderer == null) {
            breadRenderer = new BreadRenderer();
        }
        return breadRenderer;
    }

    public static TaintedRenderer taintedRenderer() {
        if (taintedRenderer == null) {
            taintedRenderer = new TaintedRenderer();
        }
        return taintedRenderer;
    }

    public static SnackRenderer snackRenderer() {
        if (snackRenderer == null) {
            snackRenderer = new SnackRenderer();
        }
        return snackRenderer;
    }

    public static BerryRenderer berryRenderer() {
        if (berryRenderer == null) {
            berryRenderer = new BerryRenderer();
        }
        return berryRenderer;
    }

    public static FishRenderer fishRenderer() {
        if (fishRenderer == null) {
            fishRenderer = new FishRenderer();
        }
        return fishRenderer;
    }

    public static BucketRenderer bucketRenderer() {
        if (bucketRenderer == null) {
            bucketRenderer = new BucketRenderer();
        }
        return bucketRenderer;
    }

    public static StewRenderer stewRenderer() {
        if (stewRenderer == null) {
            stewRenderer = new StewRenderer();
        }
        return stewRenderer;
    }

    public static BottleRenderer bottleRenderer() {
        if (bottleRenderer == null) {
            bottleRenderer = new BottleRenderer();
        }
        return bottleRenderer;
    }

    public static CanRenderer canRenderer() {
        if (canRenderer == null) {
            canRenderer = new CanRenderer();
        }
        return canRenderer;
    }

    /**
     * Offers the settings screen to the mod list's config button.
     */
    @SubscribeEvent
    public static void configScreen(FMLClientSetupEvent event) {
        ModList.get().getModContainerById(Pantry.ID).ifPresent(mod -> mod.registerExtensionPoint(
                IConfigScreenFactory.class, (container, parent) -> new EatingSettingsScreen(parent)));
    }

    /**
     * Registers each family's custom item renderer for the exact items it draws.
     */
    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        // Each anonymous extension calls its family getter inside getCustomRenderer instead of
        // passing an instance now, so no renderer is constructed during registration. To give
        // another item a family renderer, append it to that family's item list.
        event.registerItem(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return rawMeatRenderer(); }
        }, Items.BEEF, Items.PORKCHOP, Items.MUTTON, Items.COOKED_BEEF, Items.COOKED_PORKCHOP, Items.COOKED_MUTTON,
                Items.CHICKEN, Items.COOKED_CHICKEN, Items.RABBIT, Items.COOKED_RABBIT, Items.DRIED_KELP);
        event.registerItem(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return breadRenderer(); }
        }, Items.BREAD);
        event.registerItem(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return taintedRenderer(); }
        }, Items.ROTTEN_FLESH, Items.SPIDER_EYE);
        event.registerItem(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return snackRenderer(); }
        }, Items.COOKIE, Items.PUMPKIN_PIE);
        event.registerItem(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return crunchRenderer(); }
        }, Items.APPLE, Items.GOLDEN_APPLE, Items.ENCHANTED_GOLDEN_APPLE, Items.CARROT, Items.GOLDEN_CARROT,
                Items.BEETROOT, Items.MELON_SLICE, Items.POTATO, Items.BAKED_POTATO, Items.POISONOUS_POTATO,
                Items.CHORUS_FRUIT);
        event.registerItem(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return berryRenderer(); }
        }, Items.SWEET_BERRIES, Items.GLOW_BERRIES);
        event.registerItem(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return fishRenderer(); }
        }, Items.COD, Items.COOKED_COD, Items.SALMON, Items.COOKED_SALMON, Items.TROPICAL_FISH, Items.PUFFERFISH);
        event.registerItem(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return bucketRenderer(); }
        }, Items.MILK_BUCKET, Items.BUCKET);
        event.registerItem(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return stewRenderer(); }
        }, Items.MUSHROOM_STEW, Items.BEETROOT_SOUP, Items.RABBIT_STEW, Items.SUSPICIOUS_STEW, Items.BOWL);
        // The three can items come from the mod's own registry holders, so get() is resolved when
        // this event runs.
        event.registerItem(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return canRenderer(); }
        }, Pantry.SEALED_CAN.get(), Pantry.OPEN_CAN.get(), Pantry.EMPTY_CAN.get());
        event.registerItem(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return bottleRenderer(); }
        }, Items.POTION, Items.GLASS_BOTTLE, Items.HONEY_BOTTLE, Items.OMINOUS_BOTTLE);
    }

    /**
     * Invalidates every family renderer built so far whenever client resources reload.
     */
    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        // The cast makes the lambda a ResourceManagerReloadListener, whose single method receives
        // the resource manager; the manager goes unused because each renderer only needs to be
        // told to invalidate.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            // Null checks skip families whose getter has never run, so a reload never builds a
            // renderer that no item has asked for yet.
            if (rawMeatRenderer != null) rawMeatRenderer.invalidate();
            if (crunchRenderer != null) crunchRenderer.invalidate();
            if (breadRenderer != null) breadRenderer.invalidate();
            if (taintedRenderer != null) taintedRenderer.invalidate();
            if (snackRenderer != null) snackRenderer.invalidate();
            if (berryRenderer != null) berryRenderer.invalidate();
            if (fishRenderer != null) fishRenderer.invalidate();
            if (bucketRenderer != null) bucketRenderer.invalidate();
            if (stewRenderer != null) stewRenderer.invalidate();
            if (canRenderer != null) canRenderer.invalidate();
            if (bottleRenderer != null) bottleRenderer.invalidate();
        });
    }
}
