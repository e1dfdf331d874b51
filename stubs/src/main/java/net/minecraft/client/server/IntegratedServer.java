/*
 * Stand-in for Minecraft's IntegratedServer: the single-player server in the client's process,
 * with one level (a flat floor) and the server's side of the player. It notes when that player
 * finishes using an item, which the real server tells the client by an entity event.
 */
package net.minecraft.client.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

public final class IntegratedServer {
    private static IntegratedServer current;
    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer player = new ServerPlayer(level);
    private boolean finishedUse;

    static {
        NeoForge.EVENT_BUS.addListener(LivingEntityUseItemEvent.Finish.class, event -> {
            if (current != null && event.getEntity() == current.player) current.finishedUse = true;
        });
    }

    public IntegratedServer() {
        current = this;
        level.addFreshEntity(player);
    }

    public void tick() { level.tick(); }

    /** Whether the player finished a use since the last call. */
    public boolean takeFinishedUse() {
        boolean finished = finishedUse;
        finishedUse = false;
        return finished;
    }
}
