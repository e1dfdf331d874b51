/*
 * An item entity of its own registered type that drops exactly one of the given stack at a
 * position, an apple if no stack is given.
 */
package dev.pantry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class PlacedAppleDropEntity extends ItemEntity {
    public PlacedAppleDropEntity(EntityType<? extends PlacedAppleDropEntity> type, Level level) {
        super(type, level);
    }

    public PlacedAppleDropEntity(Level level, double x, double y, double z) {
        this(level, x, y, z, new ItemStack(Items.APPLE));
    }

    public PlacedAppleDropEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(Pantry.PLACED_APPLE_DROP.get(), level);
        setPos(x, y, z);
        // Copying before setting the count leaves the caller's stack untouched and always spawns a
        // single item, and the standard pickup delay is applied after that.
        ItemStack single = stack.copy();
        single.setCount(1);
        setItem(single);
        setDefaultPickUpDelay();
    }
}
