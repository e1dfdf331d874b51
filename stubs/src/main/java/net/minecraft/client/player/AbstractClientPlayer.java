/*
 * Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it.
 */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public ClientLevel clientLevel;
    /**
     * Always the wide default skin here, unlike Minecraft, which looks the skin up from the
     * player's info.
     */
    private PlayerSkin skin = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE);

    protected AbstractClientPlayer(ClientLevel level) {
        super(level);
        clientLevel = level;
    }

    public PlayerSkin getSkin() { return skin; }

    public void setSkin(PlayerSkin skin) { this.skin = skin; }
}
