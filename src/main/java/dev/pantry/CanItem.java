/*
 * Models a three-serving can that moves through three states: sealed, then open, then empty.
 * Holding use on a sealed can for OPEN_TICKS opens it. On the server, finishUsingItem then swaps
 * in an open can that carries the sealed can's contents, resolved against the player. Each later
 * hold of EAT_TICKS on an open can eats one serving and adds one to the damage value, so the
 * damage counts servings eaten. After the third serving the can becomes an empty can. The
 * remaining() count decides whether use may start, the durability bar and the tooltip, while
 * onUseTick only adds sounds and particles.
 */
package dev.pantry;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

/** Our can: sealed tin, open tin whose damage value counts the servings already
 *  eaten out of three, or an empty can. */
public final class CanItem extends Item {
    public static final int OPEN_TICKS = 32;
    public static final int EAT_TICKS = 40;
    public static final int SERVINGS = 3;
    public static final int NUTRITION = 4;
    public static final float SATURATION = 0.3F;

    private final Kind kind;

    public enum Kind { SEALED, OPEN, EMPTY }

    public CanItem(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() { return kind; }
    /**
     * Stacks of other items count as zero servings. A sealed can is always full. An open can
     * subtracts its damage from SERVINGS and clamps at zero, so damage 1 gives 2 and damage 5
     * gives 0 rather than -2.
     */
    public static int remaining(ItemStack stack) {
        if (!(stack.getItem() instanceof CanItem item)) return 0;
        return switch (item.kind) {
            case SEALED -> SERVINGS;
            case OPEN -> Math.max(0, SERVINGS - stack.getDamageValue());
            case EMPTY -> 0;
        };
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Use is refused during the item's cooldown, for an empty can and for an open can with
        // nothing left. Otherwise startUsingItem begins a hold that finishes after getUseDuration
        // ticks.
        if (player.getCooldowns().isOnCooldown(stack.getItem())
                || kind == Kind.EMPTY
                || (kind == Kind.OPEN && remaining(stack) == 0)) {
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // Empty cans never pass use(), so only the sealed and open durations matter here.
        return kind == Kind.SEALED ? OPEN_TICKS : EAT_TICKS;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {
        // Elapsed time counts up from zero: with EAT_TICKS 40 and 30 ticks remaining, elapsed is
        // 10.
        int elapsed = getUseDuration(stack, entity) - remainingTicks;
        // The client only bursts bite particles for open cans, at the EAT_TICKS - 12 mark (28) as
        // judged by UrgentUse.crossed. It returns early so that sounds are played only by the
        // server.
        if (level.isClientSide) {
            if (kind == Kind.OPEN
                    && UrgentUse.crossed(entity, remainingTicks, EAT_TICKS, EAT_TICKS - 12)
                    && entity instanceof Player player) {
                BiteParticles.burst(player, stack);
            }
            return;
        }
        // The opening click plays once, on the tick where elapsed is exactly 11. A null player
        // means no listener is excluded, so the user hears it as well.
        if (kind == Kind.SEALED && elapsed == 11) {
            level.playSound(null, entity.blockPosition(), SoundEvents.IRON_TRAPDOOR_OPEN,
                    SoundSource.PLAYERS, 0.45F, 1.65F);
        } else if (kind == Kind.OPEN
                && UrgentUse.crossed(entity, remainingTicks, EAT_TICKS, EAT_TICKS - 25)) {
            level.playSound(null, entity.blockPosition(), SoundEvents.BUCKET_FILL,
                    SoundSource.PLAYERS, 0.18F, 1.8F);
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // A finish from a client, from a non-player, or for a stack that is no longer the one in
        // use is ignored and the stack is returned unchanged.
        if (level.isClientSide || !(user instanceof Player player)) return stack;
        if (!player.isUsingItem() || player.getUseItem() != stack
                || stack.getItem() != this) return stack;

        // Opening copies the resolved contents onto a new open can and consumes one sealed can.
        // The 10-tick cooldown on both items stops the same held click from reopening or eating at
        // once.
        if (kind == Kind.SEALED) {
            ItemStack opened = new ItemStack(Pantry.OPEN_CAN.get());
            CanContents contents = stack.get(CanRecipes.CONTENTS.get());
            if (contents != null) opened.set(CanRecipes.CONTENTS.get(),
                    contents.resolve(player));
            stack.shrink(1);
            player.awardStat(Stats.ITEM_USED.get(this));
            player.getCooldowns().addCooldown(opened.getItem(), 10);
            player.getCooldowns().addCooldown(this, 10);
            level.playSound(null, player.blockPosition(), SoundEvents.IRON_TRAPDOOR_OPEN,
                    SoundSource.PLAYERS, 0.65F, 1.25F);
            // When the last sealed can is opened, the open can takes its place in the hand.
            // Otherwise it goes into the inventory, or is dropped if the inventory is full.
            if (stack.isEmpty()) return opened;
            if (!player.getInventory().add(opened)) player.drop(opened, false);
            return stack;
        }

        // Cans with no contents component give the fixed NUTRITION and SATURATION. Other cans
        // resolve their contents, store them back on the stack, and eat using the current damage,
        // which is the index of this serving before the increment.
        if (kind == Kind.OPEN && remaining(stack) > 0) {
            CanContents contents = stack.get(CanRecipes.CONTENTS.get());
            boolean legacy = contents == null;
            if (legacy) {
                player.getFoodData().eat(NUTRITION, SATURATION);
            } else {
                contents = contents.resolve(player);
                stack.set(CanRecipes.CONTENTS.get(), contents);
                contents.eat(player, stack.getDamageValue());
            }
            player.awardStat(Stats.ITEM_USED.get(this));
            player.gameEvent(GameEvent.EAT);
            level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EAT,
                    SoundSource.PLAYERS, 0.65F, 0.95F);
            player.getCooldowns().addCooldown(stack.getItem(), 8);
            // On the third serving the damage becomes 2 + 1 = 3, which reaches SERVINGS, so the
            // whole stack is replaced by an empty can.
            int damage = stack.getDamageValue() + 1;
            if (damage >= SERVINGS) return new ItemStack(Pantry.EMPTY_CAN.get());
            stack.setDamageValue(damage);
        }
        return stack;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) { return kind == Kind.OPEN; }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The bar is 13 pixels wide at full: 2 servings left gives round(8.67) = 9 pixels.
        return Math.round(13F * remaining(stack) / SERVINGS);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // The bar turns the other colour when only the last serving remains.
        return remaining(stack) == 1 ? 0xC48A45 : 0xA5AF63;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines,
                                TooltipFlag flag) {
        if (kind == Kind.EMPTY) {
            lines.add(Component.translatable("tooltip.pantry.empty")
                    .withStyle(ChatFormatting.GRAY));
        }
        CanContents contents = stack.get(CanRecipes.CONTENTS.get());
        if (contents != null) {
            lines.add(Component.translatable("tooltip.pantry.ingredients")
                    .withStyle(ChatFormatting.GRAY));
            for (ItemStack food : contents.ingredients()) {
                lines.add(Component.literal("  ").append(food.getHoverName())
                        .withStyle(ChatFormatting.GRAY));
            }
            // The nutrition shown is for the next serving: an open can passes its damage, while
            // sealed and empty cans show serving 0.
            FoodProperties food = contents.food(kind == Kind.OPEN
                    ? stack.getDamageValue() : 0);
            lines.add(Component.translatable("tooltip.pantry.nutrition",
                    food.nutrition(),
                    String.format(Locale.ROOT, "%.1f", food.saturation()))
                    .withStyle(ChatFormatting.DARK_GREEN));
        }
        if (kind == Kind.OPEN) {
            lines.add(Component.translatable("tooltip.pantry.servings", remaining(stack))
                    .withStyle(ChatFormatting.GOLD));
        }
    }
}
