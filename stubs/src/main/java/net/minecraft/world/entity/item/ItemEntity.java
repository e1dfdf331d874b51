/*
 * Stand-in for Minecraft's ItemEntity: a stack lying in the world, falling onto the floor, picked
 * up after its delay.
 */
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private int pickupDelay;
    private int age;
    public final float bobOffs = random.nextFloat() * (float) Math.PI * 2F;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_ITEM, ItemStack.EMPTY); }

    public ItemStack getItem() { return entityData.get(DATA_ITEM); }

    public void setItem(ItemStack stack) { entityData.set(DATA_ITEM, stack); }

    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    public int getAge() { return age; }

    public float getSpin(float partialTick) { return (age + partialTick) / 20F + bobOffs; }

    @Override protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        // This stub never despawns the item at age 6000 or merges it with nearby items, unlike
        // Minecraft.
        age++;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        // Ground drag is a fixed 0.5 and vertical speed drops to zero in this stub, while
        // Minecraft uses the friction of the block below.
        setDeltaMovement(getDeltaMovement().multiply(onGround() ? 0.5 : 0.98, onGround() ? 0 : 0.98, onGround() ? 0.5 : 0.98));
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        setItem(ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item")));
        pickupDelay = tag.getInt("PickupDelay");
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        if (!getItem().isEmpty()) tag.put("Item", getItem().save(level().registryAccess()));
        tag.putInt("PickupDelay", pickupDelay);
    }
}
