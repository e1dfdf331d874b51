/*
 * Stand-in for Minecraft's LivingEntity: health, effects, hands, and using an item as vanilla
 * does with NeoForge's hooks: start (LivingEntityUseItemEvent.Start keeps its duration), a
 * countdown each tick (Tick keeps its duration), use effects every 4 ticks, completion on the
 * server (Finish), release (Stop), and eating. The methods the mod's mixins target keep their
 * names and descriptors.
 */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.event.EventHooks;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    protected ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    /**
     * Fixed at 20 here; Minecraft reads the max health attribute.
     */
    private float maxHealth = 20F;
    private float absorption;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float attackAnim, oAttackAnim;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    private int swingTime = -1;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        setHealth(maxHealth);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH, 20F);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    @Override
    public void tick() {
        super.tick();
        oAttackAnim = attackAnim;
        if (swingTime >= 0 && ++swingTime >= 6) swingTime = -1;
        attackAnim = swingTime < 0 ? 0F : swingTime / 6F;
        updatingUsingItem();
        // Expired effects are dropped here without the removal callback or event, and no effect's
        // per-tick action ever runs.
        activeEffects.values().removeIf(effect -> !effect.tick());
    }

    /** Swings the arm of that hand, as an attack or use does. */
    public void swing(InteractionHand hand) {
        swingingArm = hand;
        swingTime = 0;
    }

    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0F) delta++;
        return oAttackAnim + delta * partialTick;
    }

    public float getHealth() { return entityData.get(DATA_HEALTH); }

    public void setHealth(float health) { entityData.set(DATA_HEALTH, Math.max(0F, Math.min(health, getMaxHealth()))); }

    public float getMaxHealth() { return maxHealth; }

    public void heal(float amount) { if (getHealth() > 0F) setHealth(getHealth() + amount); }

    public boolean isDeadOrDying() { return getHealth() <= 0F; }

    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0F; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only absorption, then health, is lowered here; Minecraft's hurt also fires NeoForge's
        // damage events, applies armor, resistance and invulnerability time, knocks back and kills
        // at zero.
        if (level().isClientSide || isDeadOrDying()) return false;
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        setHealth(getHealth() - (amount - absorbed));
        return true;
    }

    public float getAbsorptionAmount() { return absorption; }

    public void setAbsorptionAmount(float amount) { absorption = Math.max(0F, amount); }

    /**
     * No block ray test is made here, unlike Minecraft, which also needs a clear line from eye to
     * eye.
     */
    public boolean hasLineOfSight(Entity other) { return other.level() == level() && distanceToSqr(other) < 128 * 128; }

    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    // Effects.

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    /** Adds the effect, or strengthens or lengthens one of the same kind. */
    public boolean addEffect(MobEffectInstance effect) {
        // The new instance simply replaces the old one here; Minecraft also fires NeoForge's
        // effect events and keeps a longer, weaker effect hidden, to return when the stronger one
        // ends.
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old != null && (effect.getAmplifier() < old.getAmplifier() || effect.getAmplifier() == old.getAmplifier()
                && (old.isInfiniteDuration() || !effect.isInfiniteDuration() && effect.getDuration() <= old.getDuration())))
            return false;
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffectsCuredBy(EffectCure cure) {
        return activeEffects.keySet().removeIf(effect -> effect.value().isCuredBy(cure));
    }

    // Using items.

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public ItemStack getUseItem() { return useItem; }

    public int getUseItemRemainingTicks() { return useItemRemaining; }

    public InteractionHand getUsedItemHand() { return usedHand; }

    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        int duration = EventHooks.onItemUseStart(this, stack, hand, stack.getUseDuration(this));
        if (duration <= 0) return;
        useItem = stack;
        useItemRemaining = duration;
        usedHand = hand;
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (ItemStack.isSameItem(getItemInHand(usedHand), useItem)) {
            useItem = getItemInHand(usedHand);
            updateUsingItem(useItem);
        } else {
            stopUsingItem();
        }
    }

    protected void updateUsingItem(ItemStack stack) {
        useItemRemaining = EventHooks.onItemUseTick(this, stack, useItemRemaining);
        if (useItemRemaining < 0) {
            stopUsingItem();
            return;
        }
        if (useItemRemaining > 0) stack.onUseTick(level(), this, useItemRemaining);
        if (isUsingItem() && useItemRemaining % 4 == 0) triggerItemUseEffects(stack, 5);
        // Unlike Minecraft, this completes even items marked to finish on release.
        if (isUsingItem() && --useItemRemaining == 0 && !level().isClientSide) completeUsingItem();
    }

    /** Sounds and crumbs of eating or drinking. */
    protected void triggerItemUseEffects(ItemStack stack, int particles) {
        if (stack.isEmpty() || !isUsingItem()) return;
        UseAnim animation = stack.getUseAnimation();
        if (animation == UseAnim.DRINK) {
            playSound(stack.getItem().getDrinkingSound(), 0.5F, random.nextFloat() * 0.1F + 0.9F);
        } else if (animation == UseAnim.EAT) {
            for (int i = 0; i < particles; i++) {
                Vec3 at = getLookAngle().scale(0.4).add(getX(), getEyeY() - 0.1, getZ());
                level().addParticle(new ItemParticleOption(ParticleTypes.ITEM, stack), at.x, at.y, at.z,
                        (random.nextFloat() - 0.5) * 0.1, 0.05, (random.nextFloat() - 0.5) * 0.1);
            }
            playSound(stack.getItem().getEatingSound(), 0.5F + 0.5F * random.nextInt(2),
                    (random.nextFloat() - random.nextFloat()) * 0.2F + 1F);
        }
    }

    public void completeUsingItem() {
        // Minecraft first checks that the held stack still matches and releases it otherwise; this
        // stub doesn't.
        if (!isUsingItem()) return;
        InteractionHand hand = usedHand;
        triggerItemUseEffects(useItem, 16);
        ItemStack before = useItem.copy();
        ItemStack result = useItem.finishUsingItem(level(), this);
        result = EventHooks.onItemUseFinish(this, before, useItemRemaining, result);
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }

    public void releaseUsingItem() {
        if (isUsingItem() && !EventHooks.onUseItemStop(this, useItem, useItemRemaining))
            useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** Eats the food: its sound, its effects, one item less. */
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        level.playSound(null, getX(), getY(), getZ(), stack.getItem().getEatingSound(), SoundSource.NEUTRAL,
                1.0F, 1.0F + (random.nextFloat() - random.nextFloat()) * 0.4F);
        if (!level.isClientSide) {
            for (FoodProperties.PossibleEffect effect : food.effects()) {
                if (random.nextFloat() < effect.probability()) addEffect(effect.effect());
            }
        }
        stack.consume(1, this);
        gameEvent(GameEvent.EAT);
        return stack;
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only health is saved here; Minecraft also saves absorption, active effects and
        // attributes.
        tag.putFloat("Health", getHealth());
        return super.saveWithoutId(tag);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

}
