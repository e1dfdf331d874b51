/*
 * Stand-in for Minecraft's Player: inventory, food, cooldowns, abilities, and eating that feeds
 * the food data.
 */
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Abilities abilities = new Abilities();
    public final List<Stat<?>> awardedStats = new ArrayList<>();
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected Player(Level level) {
        super((EntityType) EntityType.PLAYER, level);
    }

    public Inventory getInventory() { return inventory; }

    public FoodData getFoodData() { return foodData; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public Abilities getAbilities() { return abilities; }

    public boolean isLocalPlayer() { return false; }

    @Override public HumanoidArm getMainArm() { return mainArm; }

    public void setMainArm(HumanoidArm arm) { mainArm = arm; }

    // The eye height is fixed for every pose in this stub, while Minecraft lowers the eyes when
    // crouching, swimming or sleeping.
    @Override public float getEyeHeight() { return 1.62F; }

    // The range is fixed in this stub, while Minecraft reads it from the block interaction range
    // attribute.
    public double blockInteractionRange() { return 4.5; }

    /** Played for everyone but this player, who plays it on its own side. */
    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        level().playSound(this, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    // Every part shows in this stub, while Minecraft reads the player's skin settings.
    public boolean isModelPartShown(PlayerModelPart part) { return true; }

    public void awardStat(Stat<?> stat) { awardedStats.add(stat); }

    public boolean canEat(boolean ignoreHunger) { return abilities.invulnerable || ignoreHunger || foodData.needsFood(); }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    @Override
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        foodData.eat(food);
        return super.eat(level, stack, food);
    }

    /** Throws the stack into the world in front of the player. */
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.isEmpty()) return null;
        // The randomly flag is ignored and no pickup delay is set in this stub, while Minecraft
        // uses both.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        entity.setDeltaMovement(getLookAngle().scale(0.3));
        if (!level().isClientSide) level().addFreshEntity(entity);
        return entity;
    }
}
