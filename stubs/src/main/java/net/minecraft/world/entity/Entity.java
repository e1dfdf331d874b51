/*
 * Stand-in for Minecraft's Entity: position, motion against the level's flat floor, synced data,
 * saving, and the hooks subclasses override.
 */
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = IDS.incrementAndGet();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    private double x, y, z;
    public double xo, yo, zo;
    private float xRot, yRot;
    public float xRotO, yRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private boolean onGround;
    private boolean removed;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int remainingFireTicks;
    private int airSupply = 300;
    public boolean wasEyeInWater;
    public boolean hurtMarked;
    public int tickCount;
    public float fallDistance;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

    public SynchedEntityData getEntityData() { return entityData; }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public RandomSource getRandom() { return random; }

    public void tick() { baseTick(); }

    public void baseTick() {
        xo = x; yo = y; zo = z;
        xRotO = xRot; yRotO = yRot;
        tickCount++;
        // Fire only counts down here; Minecraft's base tick also deals fire damage and updates
        // water, lava and air state.
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public double getEyeY() { return y + getEyeHeight(); }
    /**
     * Always 0.85 of the height here, where Minecraft lets a type set its own eye height, such as
     * a zombie's 1.74.
     */
    public float getEyeHeight() { return dimensions.height() * 0.85F; }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        setYRot(yRot);
        setXRot(xRot);
    }

    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getViewXRot(float partialTick) { return Mth.lerp(partialTick, xRotO, xRot); }
    public float getViewYRot(float partialTick) { return Mth.lerp(partialTick, yRotO, yRot); }

    /** The unit vector the entity looks along. */
    public Vec3 getLookAngle() {
        float pitch = xRot * Mth.DEG_TO_RAD, yaw = -yRot * Mth.DEG_TO_RAD;
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** What the entity looks at within the range: the floor's top face, or a miss. */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        Vec3 end = eye.add(getLookAngle().scale(range));
        // Only the level's flat floor can be hit here; Minecraft's pick ray-traces every block and
        // fluid along the way.
        double floor = level.floorY();
        if (end.y < floor && eye.y >= floor) {
            Vec3 hit = eye.add(end.subtract(eye).scale((eye.y - floor) / (eye.y - end.y)));
            return new BlockHitResult(hit, Direction.UP, BlockPos.containing(hit.x, floor - 1, hit.z), false);
        }
        Vec3 look = getLookAngle();
        return BlockHitResult.miss(end, Direction.getNearest((float) -look.x, (float) -look.y, (float) -look.z), BlockPos.containing(end.x, end.y, end.z));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    protected double getDefaultGravity() { return 0.0; }

    public double getGravity() { return getDefaultGravity(); }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) setDeltaMovement(deltaMovement.add(0.0, -gravity, 0.0));
    }

    /** Moves by the delta; a fall stops on the level's floor and lands the entity. */
    public void move(MoverType mover, Vec3 delta) {
        // Only that floor stops motion, and fall distance never grows here; Minecraft collides
        // with all block and entity shapes on every axis.
        double floor = level.floorY();
        double newY = y + delta.y;
        boolean landed = delta.y < 0 && newY < floor && y >= floor - 1.0E-7;
        if (landed) newY = floor;
        setPos(x + delta.x, newY, z + delta.z);
        onGround = landed;
        if (landed) fallDistance = 0;
    }

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public Pose getPose() { return shiftKeyDown ? Pose.CROUCHING : Pose.STANDING; }

    public void refreshDimensions() { dimensions = getDimensions(getPose()); }

    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }

    public AABB getBoundingBox() { return dimensions.makeBoundingBox(x, y, z); }

    public double distanceToSqr(Entity other) { return position().distanceToSqr(other.position()); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public void markHurt() { hurtMarked = true; }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean isAttackable() { return true; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public void playerTouch(Player player) {}

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }

    public boolean isSpectator() { return false; }
    /**
     * Always false here; Minecraft reads the invisibility flag from synced data.
     */
    public boolean isInvisible() { return false; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public boolean isUnderWater() { return wasEyeInWater; }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { airSupply = air; }
    public boolean isPassenger() { return false; }
    public void stopRiding() {}
    public boolean isAlliedTo(Entity other) { return false; }
    public void resetFallDistance() { fallDistance = 0; }
    public void resetCurrentImpulseContext() {}
    public void gameEvent(Holder<GameEvent> event) {}

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    /** Moves to the spot if it stands on or above the floor. */
    public boolean randomTeleport(double x, double y, double z, boolean particles) {
        // The entity is set on the floor whatever height is given; Minecraft searches down from y
        // for solid ground and checks that the spot is free.
        if (y < level.floorY()) return false;
        moveTo(x, level.floorY(), z, yRot, xRot);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // These keys differ from Minecraft's, which stores Pos, Motion and Rotation as lists,
        // along with fire, air and UUID.
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putBoolean("OnGround", onGround);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Saves the entity with its type's id, so EntityType.loadEntity can make it again. */
    public boolean save(CompoundTag tag) {
        if (removed) return false;
        tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }

    public void load(CompoundTag tag) {
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        onGround = tag.getBoolean("OnGround");
        readAdditionalSaveData(tag);
    }

    public static Entity loadEntity(CompoundTag tag, Level level) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id")));
        if (type == null) return null;
        Entity entity = type.create(level);
        entity.load(tag);
        return entity;
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " at " + position() + "]";
    }
}
