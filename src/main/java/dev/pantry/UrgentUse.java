/*
 * Shortens item use when a player is in danger and maps the shortened real countdown back onto
 * each item's authored timeline, so handlers keyed to authored ticks still fire. The clock read
 * through UrgentState packs the shortened total in its low seven bits and the original duration in
 * bits 7 to 15; active, total and original decode it. authored does the mapping, remaining and
 * crossed build on it, and replay feeds handlers once per authored tick crossed. A thread-local
 * flag stops replay from nesting, and a weak map keeps each player's latest urgent bite tick.
 */
package dev.pantry;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

public final class UrgentUse {
    private UrgentUse() {}

    /**
     * Set only while replay runs a handler, so the handler's own call to replay returns false;
     * because it is per thread, a replay on one thread leaves other threads unaffected.
     */
    private static final ThreadLocal<Boolean> REPLAY = ThreadLocal.withInitial(() -> false);
    // Tick of each player's latest bite taken during urgent use.
    private static final Map<Player, Integer> BITES = new WeakHashMap<>();

    /** Clears the recorded bite times and the replay flag. */
    public static void resetVisuals() { BITES.clear(); REPLAY.remove(); }

    public static void noteBite(Player player) {
        if (active(player)) BITES.put(player, player.tickCount);
    }

    public static float biteAge(Player player, float partialTick) {
        Integer stamp = BITES.get(player);
        // With no recorded bite the age is 100; otherwise tick 50, stamp 47 and partial 0.5 give
        // 3.5.
        return stamp == null ? 100F : player.tickCount + partialTick - stamp;
    }

    /** Target value for each item group; 0 for items without one. */
    public static int target(ItemStack stack) {
        // Checks run in order and the first match wins, so these items get 0 before any later
        // group is tested.
        if (stack.is(Items.POISONOUS_POTATO) || stack.is(Items.SPIDER_EYE)
                || stack.is(Items.PUFFERFISH) || stack.is(Items.OMINOUS_BOTTLE)) return 0;
        if (stack.is(Items.POTION) || stack.is(Items.COOKIE) || stack.is(Items.ROTTEN_FLESH)
                || stack.is(Items.GLOW_BERRIES) || stack.is(Pantry.OPEN_CAN.get())) return 25;
        if (PoultryUse.isPoultry(stack)) return 28;
        if (stack.is(Items.MILK_BUCKET) || stack.is(Items.HONEY_BOTTLE)
                || StewUse.isStew(stack) || stack.is(Items.PUMPKIN_PIE)) return 32;
        if (RawMeatUse.isMeat(stack) || FishUse.isFish(stack)) return 30;
        if (CrunchUse.isCrunch(stack) || PotatoUse.isPotato(stack) || BerryUse.isBerry(stack)
                || BreadUse.isBread(stack) || MelonUse.isMelon(stack)) return 28;
        return 0;
    }

    /**
     * Whether the player is in danger: low health, recent damage at moderate health, fire,
     * running out of air, poison, wither, or enough hostile mobs close by.
     */
    public static boolean danger(Player player) {
        // Spectators, players with instabuild and dead players are never in danger.
        if (player.isSpectator() || player.getAbilities().instabuild || !player.isAlive()) return false;
        float health = player.getHealth() / player.getMaxHealth();
        // Health ratio: 6 of 20 is 0.30 and counts as danger; 12 of 20 counts only with damage in
        // the last 60 ticks.
        if (health <= 0.30F) return true;
        if (health <= 0.60F && player instanceof UrgentState state
                && player.tickCount - state.pantry$lastDamageTick() <= 60) return true;
        if (player.isOnFire() || (player.isUnderWater() && player.getAirSupply() <= 40)
                || player.hasEffect(MobEffects.POISON) || player.hasEffect(MobEffects.WITHER))
            return true;
        // Each hostile mob within 18 blocks adds 3 if within 6 blocks, 2 if within 12, else 1. It
        // counts only if it targets the player, or if it is an Enemy within 8 blocks with line of
        // sight. Six points mean danger, for example two close enemies.
        int threat = 0;
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(18.0), monster -> monster.isAlive() && !monster.isAlliedTo(player))) {
            double distanceSquared = mob.distanceToSqr(player);
            if (distanceSquared > 324.0) continue;
            boolean targeted = mob.getTarget() == player;
            boolean visible = mob.hasLineOfSight(player);
            if (!targeted && (!(mob instanceof Enemy) || distanceSquared > 64.0 || !visible)) continue;
            if (!visible && !targeted) continue;
            threat += distanceSquared <= 36.0 ? 3 : distanceSquared <= 144.0 ? 2 : 1;
            if (threat >= 6) return true;
        }
        return false;
    }

    /** Urgent use is active while an item is in use and the clock's low seven bits are set. */
    public static boolean active(LivingEntity entity) {
        return entity.isUsingItem() && entity instanceof UrgentState state
                && (state.pantry$urgentClock() & 0x7F) > 0;
    }

    /** Low seven bits of the clock hold the shortened urgent duration. */
    public static int total(LivingEntity entity) {
        return entity instanceof UrgentState state ? (state.pantry$urgentClock() & 0x7F) : 0;
    }

    /** Bits 7 to 15 of the clock hold the item's original duration. */
    public static int original(LivingEntity entity) {
        // Example: a clock of (144 << 7) | 25 gives original 144 and total 25.
        return entity instanceof UrgentState state ? ((state.pantry$urgentClock() >>> 7) & 0x1FF) : 0;
    }

    /** Elapsed urgent ticks, including the partial tick. */
    public static float real(LivingEntity entity, float partialTick) {
        return total(entity) - entity.getUseItemRemainingTicks() + partialTick;
    }

    // Piecewise linear interpolation over (x, y) pairs.
    private static float curve(float value, float... points) {
        for (int i = 2; i < points.length; i += 2) {
            if (value <= points[i])
                return points[i - 1] + (points[i + 1] - points[i - 1])
                        * (value - points[i - 2]) / (points[i] - points[i - 2]);
        }
        return points[points.length - 1];
    }

    /** True only when this authored consumption boundary is crossed by this tick. */
    public static boolean crossed(LivingEntity entity, int remaining, int vanillaTotal, int label) {
        // Outside urgent use the label fires on the exact vanilla tick. Under urgent use it fires
        // when authored time moves from below the label to at or above it; for rotten flesh with
        // total 25 and original 144, label 120 fires at real tick 11.
        if (!active(entity)) return vanillaTotal - remaining == label;
        int current = total(entity) - remaining;
        return authored(entity, Math.max(0, current - 1)) < label
                && authored(entity, current) >= label;
    }

    /** Maps real urgent ticks onto each item's authored timeline. */
    public static float authored(LivingEntity entity, float elapsed) {
        if (!(entity instanceof Player player)) return elapsed;
        int total = total(player);
        int base = original(player);
        if (total == 0) return elapsed;
        ItemStack stack = player.getUseItem();
        // Clamping to the urgent total keeps every curve within its authored range.
        float value = Math.max(0, Math.min(total, elapsed));
        float prep = 0;
        if (stack.is(Items.BAKED_POTATO)) prep = 48;
        // Rotten flesh starts after base minus 44 ticks, matching TaintedUse.preparation under
        // urgent use.
        if (stack.is(Items.ROTTEN_FLESH)) prep = base - 44;
        if (stack.is(Items.ROTTEN_FLESH))
            return prep + curve(value, 0, 0, 4, 12, 11, 20, 21, 38, 25, 44);
        if (CrunchUse.isCrunch(stack) || PotatoUse.isPotato(stack))
            return prep + curve(value, 0, 0, 4, 12, 8, 20, 16, 38, 25, 56, 28, 62);
        if (MelonUse.isMelon(stack))
            return curve(value, 0, 0, 4, 13, 8, 22, 16, 42, 25, 62, 28, 92);
        if (BreadUse.isBread(stack))
            return curve(value, 0, 0, 5, 26, 13, 62, 25, 89, 28, 90);
        if (RawMeatUse.isMeat(stack) && !RawMeatUse.isMutton(stack))
            return curve(value, 0, 0, 7, 20, 10, 32, 14, 62, 19, 78, 21, 82, 24, 94, 30, 102);
        if (RawMeatUse.isMeat(stack))
            return curve(value, 0, 0, 4, 20, 8, 32, 12, 62, 20, 78, 22, 82, 27, 94, 30, 102);
        if (FishUse.isFish(stack))
            return curve(value, 0, 0, 4, 18, 9, 30, 13, 50, 18, 58, 22, 78, 27, 86, 30, 136);
        if (StewUse.isStew(stack)) {
            // The transfer is 10 for the main hand and 0 for the off hand, and the y values sit on
            // StewUse's scoop ticks: with base 160, x 7 maps to 32, which is into 22.
            int transfer = base - StewUse.EATING;
            return curve(value, 0, 0, 3, transfer + 8, 7, transfer + 22, 13, transfer + 54,
                    19, transfer + 86, 23, transfer + 108, 29, transfer + 144, 32, base);
        }
        if (stack.is(Items.MILK_BUCKET))
            return curve(value, 0, 0, 4, 18, 9, 32, 17, 50, 25, 68, 29, 74, 32, 88);
        if (stack.is(Items.POTION))
            return curve(value, 0, 0, 4, 18, 7, 30, 21, 71, 25, 82);
        if (stack.is(Items.HONEY_BOTTLE))
            return curve(value, 0, 0, 4, 21.95122F, 8, 36.585365F, 28, 86.585365F, 32, 100);
        // Other items: a short lead-in, a linear middle up to the last authored tick, then a short tail.
        float last = base - 4;
        if (MelonUse.isMelon(stack)) last = 62;
        else if (FishUse.isFish(stack)) last = 86;
        else if (stack.is(Items.PUMPKIN_PIE)) last = 84;
        else if (PoultryUse.isPoultry(stack)) last = 174;
        else if (RawMeatUse.isMeat(stack)) last = 94;
        else if (BreadUse.isBread(stack)) last = 89;
        else if (stack.is(Items.MILK_BUCKET)) last = 74;
        else if (BottleUse.isDrink(stack)) last = base * 71F / 82F;
        float lead = Math.min(12, last * 0.25F);
        if (value <= 4) return lead * value / 4;
        if (value <= total - 3) return lead + (last - lead) * (value - 4) / (total - 7);
        return last + (base - last) * (value - (total - 3)) / 3;
    }

    /** Remaining ticks on the authored timeline; the use countdown itself is left untouched. */
    public static float remaining(LivingEntity entity, float partialTick) {
        if (!active(entity)) return entity.getUseItemRemainingTicks() - partialTick;
        // Under urgent use the time left is measured on the original scale, as original minus
        // authored elapsed.
        return original(entity) - authored(entity,
                total(entity) - entity.getUseItemRemainingTicks() + partialTick);
    }

    /**
     * Runs the handler once for each authored tick crossed by this real tick, then restores the
     * event's duration.
     */
    public static boolean replay(LivingEntityUseItemEvent.Tick event,
            Consumer<LivingEntityUseItemEvent.Tick> handler) {
        if (REPLAY.get() || !active(event.getEntity())) return false;
        int committed = event.getDuration();
        float elapsed = total(event.getEntity()) - committed;
        // The floors of authored time one real tick apart bound the authored ticks this real tick
        // covers.
        int previous = (int) Math.floor(authored(event.getEntity(), Math.max(0, elapsed - 1)));
        int current = (int) Math.floor(authored(event.getEntity(), elapsed));
        REPLAY.set(true);
        try {
            // Setting the duration to original minus hidden makes the handler's own elapsed equal
            // hidden; if authored time jumps from 18.4 to 32.1, ticks 19 to 32 each fire once.
            for (int hidden = previous + 1; hidden <= current; hidden++) {
                event.setDuration(original(event.getEntity()) - hidden);
                handler.accept(event);
            }
        } finally {
            // Restoring in finally keeps the real countdown unchanged and clears the flag even if
            // a handler throws.
            event.setDuration(committed);
            REPLAY.set(false);
        }
        // True tells the caller that this tick is already handled.
        return true;
    }
}
