/*
 * Stand-in for Minecraft's MultiPlayerGameMode: the client's actions, done on the client and sent
 * to the integrated server, which does them for the server's player.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        minecraft.syncToServer();
        InteractionResult result = use(player, hand);
        use(minecraft.getSingleplayerServer().player, hand);
        return result;
    }

    private static InteractionResult use(Player player, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(player.getItemInHand(hand).getItem())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> held = player.getItemInHand(hand).use(player.level(), player, hand);
        if (held.getObject() != player.getItemInHand(hand)) player.setItemInHand(hand, held.getObject());
        return held.getResult();
    }

    public void releaseUsingItem(Player player) {
        minecraft.syncToServer();
        player.releaseUsingItem();
        minecraft.getSingleplayerServer().player.releaseUsingItem();
    }

    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        minecraft.syncToServer();
        Entity twin = minecraft.getSingleplayerServer().level.getEntity(target.getId());
        if (twin != null) twin.interact(minecraft.getSingleplayerServer().player, hand);
        return target.interact(player, hand);
    }

    /** Hits the target with the player's bare hand: one point of damage from the player. */
    public void attack(Player player, Entity target) {
        minecraft.syncToServer();
        Entity twin = minecraft.getSingleplayerServer().level.getEntity(target.getId());
        // Only the server's copy is hurt, by a flat one point; Minecraft instead calls
        // Player.attack with the held item's damage and sends the attack to the server.
        if (twin != null) twin.hurt(new DamageSource(minecraft.getSingleplayerServer().player), 1F);
    }
}
