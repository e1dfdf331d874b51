/*
 * Models a small food item sitting in the world as a non-living entity. It holds a synced
 * one-count stack and an anchored flag. The stack sets the hitbox through updateDimensions. When
 * not anchored, tick runs gravity, substepped movement and drag, and mostly skips that work while
 * resting. Hits from an entity push it away. On the server, enough damage in a short window
 * replaces it with a PlacedAppleDropEntity. Sneaking with an empty hand picks it up.
 */
package dev.pantry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class PlacedAppleEntity extends Entity {
    /**
     * Synced stack shown by this entity; setItem always stores it with count 1.
     */
    private static final EntityDataAccessor<ItemStack> ITEM =
            SynchedEntityData.defineId(PlacedAppleEntity.class, EntityDataSerializers.ITEM_STACK);
    /**
     * Synced flag; while true, tick freezes the entity, it is not pushable and hits give no
     * knockback.
     */
    private static final EntityDataAccessor<Boolean> ANCHORED =
            SynchedEntityData.defineId(PlacedAppleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final float BREAK_DAMAGE = 4.0F;
    /**
     * Hits must add up to BREAK_DAMAGE, each at most this many ticks after the previous one, to
     * break the entity.
     */
    private static final long DAMAGE_WINDOW = 10L;
    // Squared speed below which a grounded entity is treated as resting.
    private static final double REST_EPSILON = 2.5e-5D;
    /**
     * While resting, physics runs once per this many ticks, so a removed support is noticed within
     * that period.
     */
    private static final int SUPPORT_CHECK_INTERVAL = 20;
    private static final int MAX_SUBSTEPS = 16;

    private float recentDamage;
    /**
     * Starts far in the past so the first hit resets the damage total.
     */
    private long lastDamageTick = -100L;
    private float physicalWidth = 0.28F;
    private float physicalHeight = 0.28F;

    public PlacedAppleEntity(EntityType<? extends PlacedAppleEntity> type, Level level) {
        super(type, level);
    }

    public PlacedAppleEntity(Level level, double x, double y, double z) {
        this(level, x, y, z, new ItemStack(Items.APPLE));
    }

    public PlacedAppleEntity(Level level, double x, double y, double z, ItemStack item) {
        this(Pantry.PLACED_APPLE.get(), level);
        setPos(x, y, z);
        setItem(item);
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return !isAnchored();
    }

    @Override
    public void playerTouch(Player player) {
    }

    public ItemStack getItem() {
        return entityData.get(ITEM);
    }

    public boolean isAnchored() {
        return entityData.get(ANCHORED);
    }

    public void setAnchored(boolean anchored) {
        entityData.set(ANCHORED, anchored);
        if (anchored) {
            setDeltaMovement(Vec3.ZERO);
        }
    }

    /**
     * Copies before trimming to one, so the caller's stack count is left unchanged; then resizes
     * the hitbox.
     */
    public void setItem(ItemStack item) {
        ItemStack single = item.copy();
        single.setCount(1);
        entityData.set(ITEM, single);
        updateDimensions();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (player.isShiftKeyDown() && player.getItemInHand(hand).isEmpty()) {
            if (level().isClientSide) return InteractionResult.SUCCESS;
            // With a full inventory this returns FAIL and the entity stays; it is discarded only
            // after the copy was accepted.
            if (!player.getInventory().add(getItem().copy())) return InteractionResult.FAIL;
            discard();
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ITEM, new ItemStack(Items.APPLE));
        builder.define(ANCHORED, false);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // If no item was saved, the default apple stays.
        if (tag.contains("Item", Tag.TAG_COMPOUND)) {
            setItem(ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item")));
        }
        setAnchored(tag.getBoolean("Anchored"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Item", getItem().save(level().registryAccess()));
        tag.putBoolean("Anchored", isAnchored());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients get the stack through sync rather than setItem, so they resize the hitbox here
        // to match the server.
        if (ITEM.equals(key)) updateDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.fixed(physicalWidth <= 0.0F ? 0.28F : physicalWidth, physicalHeight <= 0.0F ? 0.28F : physicalHeight);
    }

    private void updateDimensions() {
        PlaceableFoods.Size size = PlaceableFoods.size(getItem());
        physicalWidth = size.width();
        physicalHeight = size.height();
        refreshDimensions();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04D;
    }

    @Override
    public void tick() {
        super.tick();
        if (isAnchored()) {
            if (getDeltaMovement() != Vec3.ZERO) setDeltaMovement(Vec3.ZERO);
            return;
        }
        Vec3 delta = getDeltaMovement();
        // Resting means on ground and slower than about 0.005 blocks per tick. Physics still runs
        // on one tick in 20, offset by entity id. Example: id 7 at tickCount 13 gives 20 mod 20 =
        // 0, so it falls through.
        if (onGround() && delta.lengthSqr() < REST_EPSILON && Math.floorMod(getId() + tickCount, SUPPORT_CHECK_INTERVAL) != 0) {
            if (delta != Vec3.ZERO) setDeltaMovement(Vec3.ZERO);
            return;
        }
        applyGravity();
        delta = moveWithSubsteps(getDeltaMovement());
        // Blocked axes come back zeroed. On ground, horizontal speed keeps 55% and vertical is
        // cleared. In the air, horizontal keeps 91% and vertical keeps 98%.
        if (onGround()) {
            setDeltaMovement(delta.x * 0.55D, 0.0D, delta.z * 0.55D);
        } else {
            setDeltaMovement(delta.x * 0.91D, delta.y * 0.98D, delta.z * 0.91D);
        }
    }

    // Splits fast movement into small steps and zeroes each axis that hit something.
    private Vec3 moveWithSubsteps(Vec3 delta) {
        // One substep per 0.06 blocks, clamped to 1..16. Speed 0.5 gives ceil(8.33) = 9 steps;
        // speed 2.0 gives 34, capped to 16.
        int steps = Math.min(MAX_SUBSTEPS, Math.max(1, (int) Math.ceil(delta.length() / 0.06D)));
        double x = delta.x;
        double y = delta.y;
        double z = delta.z;
        for (int i = 0; i < steps; i++) {
            Vec3 step = new Vec3(x / steps, y / steps, z / steps);
            double beforeX = getX();
            double beforeY = getY();
            double beforeZ = getZ();
            move(MoverType.SELF, step);
            // Falling short of the request by more than 1e-4 means a collision; that axis is
            // zeroed for later steps and for the returned velocity.
            if (Math.abs(getX() - beforeX - step.x) > 1.0E-4D) x = 0.0D;
            if (Math.abs(getY() - beforeY - step.y) > 1.0E-4D) y = 0.0D;
            if (Math.abs(getZ() - beforeZ - step.z) > 1.0E-4D) z = 0.0D;
        }
        return new Vec3(x, y, z);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        if (attacker == null) return false;

        // Damage totals and breaking happen only on the server; the knockback below runs on both
        // sides.
        if (!level().isClientSide) {
            long gameTime = level().getGameTime();
            // Example: 2 damage at tick 100 and 2 at tick 108 reach 4 and break it. A second hit
            // at tick 111 would instead start over at 2.
            if (gameTime - lastDamageTick > DAMAGE_WINDOW) recentDamage = 0.0F;
            lastDamageTick = gameTime;
            recentDamage += Math.max(0.0F, amount);

            if (recentDamage >= BREAK_DAMAGE) {
                PlacedAppleDropEntity drop = new PlacedAppleDropEntity(level(), getX(), getY() + 0.05D, getZ(), getItem());
                drop.setDeltaMovement(getDeltaMovement().scale(0.25D).add(0.0D, 0.08D, 0.0D));
                level().addFreshEntity(drop);
                discard();
                return true;
            }
        }

        double dx = getX() - attacker.getX();
        double dz = getZ() - attacker.getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        // If the attacker is almost directly above or at the entity, the negated horizontal look
        // vector is used instead. If that is also near zero, it falls back to +z.
        if (length < 1.0E-3D) {
            dx = -attacker.getLookAngle().x;
            dz = -attacker.getLookAngle().z;
            length = Math.sqrt(dx * dx + dz * dz);
        }
        if (length < 1.0E-3D) {
            dx = 0.0D;
            dz = 1.0D;
            length = 1.0D;
        }
        // Normalized horizontal push of 0.10 plus 0.075 upward; anchored entities still report the
        // hit.
        if (!isAnchored()) setDeltaMovement(dx / length * 0.10D, 0.075D, dz / length * 0.10D);
        markHurt();
        hurtMarked = true;
        return true;
    }
}
