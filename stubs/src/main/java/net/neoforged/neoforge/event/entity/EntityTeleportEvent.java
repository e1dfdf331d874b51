/*
 * Stand-in for NeoForge's EntityTeleportEvent: a teleport its listeners may move or cancel.
 */
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class EntityTeleportEvent extends Event implements ICancellableEvent {
    private final Entity entity;
    /**
     * NeoForge's event has setters for these targets; here nothing changes them, so listeners
     * cannot move the teleport.
     */
    private double targetX, targetY, targetZ;

    protected EntityTeleportEvent(Entity entity, double x, double y, double z) {
        this.entity = entity;
        targetX = x;
        targetY = y;
        targetZ = z;
    }

    public Entity getEntity() { return entity; }
    public double getTargetX() { return targetX; }
    public double getTargetY() { return targetY; }
    public double getTargetZ() { return targetZ; }

    public static final class ChorusFruit extends EntityTeleportEvent {
        public ChorusFruit(Entity entity, double x, double y, double z) { super(entity, x, y, z); }
    }
}
