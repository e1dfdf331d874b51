/*
 * Stand-in for Minecraft's ItemCooldowns: ticks left before each item may be used again.
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public final class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();

    public boolean isOnCooldown(Item item) { return cooldowns.containsKey(item); }

    public void addCooldown(Item item, int ticks) { cooldowns.put(item, new int[] {ticks, ticks}); }

    public float getCooldownPercent(Item item, float partialTick) {
        int[] cooldown = cooldowns.get(item);
        return cooldown == null ? 0F : Math.max(0F, (cooldown[0] - partialTick) / cooldown[1]);
    }

    /** Takes over another side's cooldowns, as the server's cooldown packets do. */
    public void copyFrom(ItemCooldowns other) {
        cooldowns.clear();
        other.cooldowns.forEach((item, cooldown) -> cooldowns.put(item, cooldown.clone()));
    }

    public void tick() { cooldowns.values().removeIf(cooldown -> --cooldown[0] <= 0); }
}
