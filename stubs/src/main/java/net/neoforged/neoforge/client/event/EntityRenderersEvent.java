/*
 * Stand-in for NeoForge's EntityRenderersEvent, fired on the mod bus: renderers are registered,
 * then layers added to the built ones.
 */
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    public static final class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> providers;

        public RegisterRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) { this.providers = providers; }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            providers.put(type, provider);
        }
    }

    public static final class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> skins;

        public AddLayers(Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> skins) { this.skins = skins; }

        public Set<PlayerSkin.Model> getSkins() { return skins.keySet(); }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends net.minecraft.world.entity.player.Player>> R getSkin(PlayerSkin.Model model) {
            return (R) skins.get(model);
        }
    }
}
