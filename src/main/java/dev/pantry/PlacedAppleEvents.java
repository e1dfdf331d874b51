/*
 * Places food from the hand into the world on a key request. On the server, the hand the request
 * names must hold a placeable food and the player must look at a block within reach; then up to
 * the requested count of single-item PlacedAppleEntity land on that spot, anchored for a display,
 * taken from the stack unless the player builds instantly.
 */
package dev.pantry;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PlacedAppleEvents {
    private PlacedAppleEvents() {}

    public static void placeFromKey(Player player, boolean offhand, boolean display, int count) {
        Level level = player.level();
        if (level.isClientSide) return;
        ItemStack stack = player.getItemInHand(offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        if (!PlaceableFoods.contains(stack)) return;
        HitResult hit = player.pick(player.blockInteractionRange(), 1F, false);
        if (hit.getType() != HitResult.Type.BLOCK || !(hit instanceof BlockHitResult)) return;
        boolean creative = player.getAbilities().instabuild;
        int placed = creative ? count : Math.min(count, stack.getCount());
        Vec3 spot = hit.getLocation();
        for (int i = 0; i < placed; i++) {
            // Later ones ring the first, so a group does not stand inside itself.
            double angle = i * 2.39996, radius = 0.12 * Math.sqrt(i);
            PlacedAppleEntity food = new PlacedAppleEntity(level, spot.x + Math.cos(angle) * radius, spot.y,
                    spot.z + Math.sin(angle) * radius, stack);
            food.setYRot(player.getYRot());
            food.setAnchored(display);
            level.addFreshEntity(food);
        }
        if (!creative) stack.shrink(placed);
    }
}
