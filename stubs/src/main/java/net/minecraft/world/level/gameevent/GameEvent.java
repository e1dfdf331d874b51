/*
 * Stand-in for Minecraft's GameEvent: a named world event that vibration listeners may hear.
 */
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public record GameEvent(String name) {
    public static final Holder<GameEvent> EAT = Holder.direct(new GameEvent("eat"));
    public static final Holder<GameEvent> TELEPORT = Holder.direct(new GameEvent("teleport"));

    public record Context(Entity sourceEntity) {
        public static Context of(Entity entity) { return new Context(entity); }
    }
}
