/*
 * Stand-in for Minecraft's Inventory: 36 slots with a selected hotbar slot, and the off hand.
 */
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class Inventory {
    public static final int SIZE = 36;
    public final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public int selected;

    public ItemStack getSelected() { return items.get(selected); }

    public ItemStack getItem(int slot) { return slot < SIZE ? items.get(slot) : offhand.get(slot - SIZE); }

    public void setItem(int slot, ItemStack stack) {
        if (slot < SIZE) items.set(slot, stack);
        else offhand.set(slot - SIZE, stack);
    }

    /**
     * Merges the stack into matching stacks, then into empty slots; true once all of it fits.
     * What does not fit stays in the given stack.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int slot = 0; slot < SIZE && !stack.isEmpty(); slot++) {
            ItemStack held = items.get(slot);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                if (moved > 0) {
                    held.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack.split(stack.getMaxStackSize()));
            }
        }
        return stack.isEmpty();
    }

    public int countItem(net.minecraft.world.item.Item item) {
        int count = 0;
        for (ItemStack stack : items) if (stack.is(item)) count += stack.getCount();
        for (ItemStack stack : offhand) if (stack.is(item)) count += stack.getCount();
        return count;
    }
}
