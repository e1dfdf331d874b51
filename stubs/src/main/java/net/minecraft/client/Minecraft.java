/*
 * Stand-in for Minecraft's client: one game in one process, as single-player runs. It loads the
 * mods, starts an integrated server with a flat world and joins it with a LocalPlayer. tick()
 * runs the client tick (crosshair, key bindings, the client level's entities, ClientTickEvent.Post),
 * sends the player's movement, runs the server's tick, then copies the server's entities and
 * synced data to their client copies, as the network would. At start it fires the client's
 * registration events (key mappings, entity renderers and layers, item extensions, reload
 * listeners, additional models, client setup) and builds its renderers; render(partialTick)
 * draws a frame, setScreen opens a screen, reloadResources runs the reload listeners.
 */
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Loader;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final File gameDirectory = new File(System.getProperty("standin.gameDir", "run"));
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    private IntegratedServer server;
    private ClientPacketListener connection;
    private int rightClickDelay;
    public Screen screen;
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final Set<ModelResourceLocation> additionalModels = new HashSet<>();
    private final ModelManager modelManager = new ModelManager(ResourceManager.CLASS_PATH, additionalModels);
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer(this, itemRenderer);
    public final GameRenderer gameRenderer = new GameRenderer(this, itemInHandRenderer);

    public static Minecraft getInstance() {
        // The first call builds the client, loads the mods and joins a world; the game's
        // getInstance only returns the instance its startup created.
        if (instance == null) {
            instance = new Minecraft();
            Loader.load();
            instance.initClient();
            instance.newWorld();
        }
        return instance;
    }

    private void initClient() {
        keyMappings.addAll(List.of(options.keyUse, options.keyAttack, options.keyShift, options.keySprint));
        Loader.post(new RegisterKeyMappingsEvent(keyMappings));
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
        Loader.post(new EntityRenderersEvent.RegisterRenderers(providers));
        var context = new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer, itemInHandRenderer);
        providers.forEach((type, provider) -> entityRenderDispatcher.renderers.put(type, provider.create(context)));
        entityRenderDispatcher.playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        entityRenderDispatcher.playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        Loader.post(new EntityRenderersEvent.AddLayers(entityRenderDispatcher.playerRenderers));
        Loader.post(new RegisterClientExtensionsEvent());
        Loader.post(new RegisterClientReloadListenersEvent(reloadListeners));
        Loader.post(new ModelEvent.RegisterAdditional(additionalModels));
        Loader.post(new FMLClientSetupEvent());
    }

    public ResourceManager getResourceManager() { return ResourceManager.CLASS_PATH; }

    public ModelManager getModelManager() { return modelManager; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public EntityModelSet getEntityModels() { return entityModels; }

    /** Reloads the resource packs: the models bake again and every reload listener is told. */
    public void reloadResources() {
        modelManager.clear();
        // Each listener reloads at once on the calling thread, in list order; the game's reload
        // runs asynchronously in prepare and apply stages and returns a future.
        for (PreparableReloadListener listener : reloadListeners) listener.reload(getResourceManager());
    }

    /** Draws one frame at the partial tick. */
    public void render(float partialTick) { gameRenderer.render(partialTick); }

    /** Opens the screen (null closes it); held keys let go, as the game releases them. */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) {
            for (KeyMapping key : keyMappings) key.setDown(false);
            // Screens are laid out at a fixed 427 by 240 here; the game passes the window's
            // GUI-scaled width and height.
            next.init(this, 427, 240);
        }
    }

    /** Starts a new flat world and joins it; the player stands at the origin, on the floor. */
    public void newWorld() {
        server = new IntegratedServer();
        ClientLevel joined = new ClientLevel();
        server.level.soundListeners.add(sound -> { if (sound.except() != server.player) joined.hear(sound); });
        level = joined;
        player = new LocalPlayer(joined);
        player.setId(server.player.getId());
        joined.addFreshEntity(player);
        gameMode = new MultiPlayerGameMode(this);
        connection = new ClientPacketListener();
        PacketDistributor.serverPlayer = () -> server.player;
        hitResult = null;
        rightClickDelay = 0;
    }

    public IntegratedServer getSingleplayerServer() { return server; }

    public ClientPacketListener getConnection() { return connection; }

    /**
     * Always the local player here; the game returns its camera entity, which can be another
     * entity while spectating.
     */
    public Entity getCameraEntity() { return player; }

    /**
     * Client and server tick one after the other on this thread, and state passes by direct
     * copies; in the game the integrated server ticks on its own thread and the sides exchange
     * packets.
     */
    public void tick() {
        if (rightClickDelay > 0) rightClickDelay--;
        pick();
        if (player != null) handleKeybinds();
        level.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        syncToServer();
        server.tick();
        syncFromServer();
    }

    /** Runs the given number of ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    private void handleKeybinds() {
        player.setShiftKeyDown(options.keyShift.isDown());
        if (player.isUsingItem()) {
            if (!options.keyUse.isDown()) gameMode.releaseUsingItem(player);
            while (options.keyUse.consumeClick()) {}
            while (options.keyAttack.consumeClick()) {}
        } else {
            while (options.keyAttack.consumeClick()) startAttack();
            while (options.keyUse.consumeClick()) startUseItem();
        }
        if (options.keyUse.isDown() && rightClickDelay == 0 && !player.isUsingItem()) startUseItem();
    }

    private void startAttack() {
        // Only an entity under the crosshair is attacked here; the game also starts breaking a
        // targeted block and swings the main hand.
        if (hitResult instanceof EntityHitResult hit) gameMode.attack(player, hit.getEntity());
    }

    private void startUseItem() {
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            var event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand));
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) player.swing(hand);
                return;
            }
            // Only entity interaction and plain item use are tried here; the game also calls
            // interactAt before interact and uses the item on a targeted block.
            if (hitResult instanceof EntityHitResult hit && gameMode.interact(player, hit.getEntity(), hand).consumesAction()) return;
            ItemStack stack = player.getItemInHand(hand);
            if (!stack.isEmpty() && gameMode.useItem(player, hand).consumesAction()) return;
        }
    }

    /** The crosshair: the nearest pickable entity within 3 blocks, else the block looked at. */
    private void pick() {
        if (player == null) return;
        hitResult = player.pick(player.blockInteractionRange(), 1F, false);
        Vec3 eye = player.getEyePosition();
        // Entity reach is a fixed 3 blocks here, where the game reads the player's entity
        // interaction range.
        double reach = Math.min(3.0, eye.distanceTo(hitResult.getLocation()));
        Vec3 end = eye.add(player.getLookAngle().scale(reach));
        for (Entity entity : level.entities()) {
            if (entity == player || !entity.isPickable()) continue;
            AABB box = entity.getBoundingBox().inflate(0.1);
            var at = box.clip(eye, end);
            if (at.isPresent() && eye.distanceTo(at.get()) <= reach) {
                reach = eye.distanceTo(at.get());
                hitResult = new EntityHitResult(entity, at.get());
            }
        }
    }

    /** The player's movement and held slot, as the client sends them. */
    public void syncToServer() {
        ServerPlayer twin = server.player;
        // The main arm follows the main-hand option, which the client sends with its information.
        player.setMainArm(options.getMainHand());
        twin.setMainArm(player.getMainArm());
        twin.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        twin.setShiftKeyDown(player.isShiftKeyDown());
        twin.setSprinting(player.isSprinting());
        twin.getInventory().selected = player.getInventory().selected;
    }

    /**
     * The server's entities, data, inventory, food, position, effects, fire and air, as the network
     * brings them.
     */
    private void syncFromServer() {
        ServerPlayer twin = server.player;
        player.getEntityData().assignValues(twin.getEntityData().packDirty());
        for (int slot = 0; slot < Inventory.SIZE + 1; slot++) {
            ItemStack sent = twin.getInventory().getItem(slot);
            if (!ItemStack.matches(sent, player.getInventory().getItem(slot))) player.getInventory().setItem(slot, sent.copy());
        }
        player.getFoodData().setFoodLevel(twin.getFoodData().getFoodLevel());
        player.getFoodData().setSaturation(twin.getFoodData().getSaturationLevel());
        player.getCooldowns().copyFrom(twin.getCooldowns());
        // A position the server set (a teleport) differs from the one the client just sent; the
        // client takes it.
        if (!twin.position().equals(player.position()))
            player.moveTo(twin.getX(), twin.getY(), twin.getZ(), player.getYRot(), player.getXRot());
        player.getActiveEffects().clear();
        twin.getActiveEffects().forEach(effect -> player.addEffect(new MobEffectInstance(effect)));
        player.setRemainingFireTicks(twin.getRemainingFireTicks());
        player.setAirSupply(twin.getAirSupply());
        player.wasEyeInWater = twin.wasEyeInWater;
        if (server.takeFinishedUse() && player.isUsingItem()) player.completeUsingItem();
        Set<Integer> present = new HashSet<>();
        for (Entity entity : List.copyOf(server.level.entities())) {
            if (entity == twin) continue;
            present.add(entity.getId());
            Entity copy = level.getEntity(entity.getId());
            if (copy == null) {
                copy = entity.getType().create(level);
                copy.setId(entity.getId());
                copy.getEntityData().assignValues(entity.getEntityData().packAll());
                entity.getEntityData().packDirty();
                copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
                level.addFreshEntity(copy);
            } else {
                copy.getEntityData().assignValues(entity.getEntityData().packDirty());
                copy.xo = copy.getX(); copy.yo = copy.getY(); copy.zo = copy.getZ();
                copy.setPos(entity.getX(), entity.getY(), entity.getZ());
                copy.setYRot(entity.getYRot());
                copy.setXRot(entity.getXRot());
            }
            copy.setDeltaMovement(entity.getDeltaMovement());
            copy.setOnGround(entity.onGround());
        }
        level.entities().removeIf(entity -> entity != player && !present.contains(entity.getId()));
    }
}
