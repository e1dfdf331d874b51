/*
 * Stand-in for Minecraft's Level: its entities over a flat floor at y = 0, its clock, and the
 * sounds played in it, recorded with the player each leaves out.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public final boolean isClientSide;
    protected final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private long gameTime;
    public final List<Sound> sounds = new ArrayList<>();

    private RecipeManager recipes;

    protected Level(boolean clientSide) { this.isClientSide = clientSide; }

    public RecipeManager getRecipeManager() {
        if (recipes == null) recipes = new RecipeManager();
        return recipes;
    }

    /** The top of the solid floor. */
    public double floorY() { return 0.0; }

    public long getGameTime() { return gameTime; }

    public RandomSource getRandom() { return random; }

    public HolderLookup.Provider registryAccess() { return HolderLookup.Provider.BUILT_IN; }

    public int getMinBuildHeight() { return -64; }

    public int getLogicalHeight() { return 384; }

    public boolean isClientSide() { return isClientSide; }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source) {
        playSound(except, x, y, z, sound, source, 1F, 1F);
    }

    /**
     * Only records the sound, on client and server alike and left-out player included, whereas
     * Minecraft plays it to nearby players other than that one.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new Sound(sound, source, x, y, z, volume, pitch, except, gameTime));
    }

    /**
     * Does nothing here, whereas Minecraft's client level plays the sound.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {}

    /**
     * Ignored here, whereas Minecraft's client level spawns the particle.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    public void gameEvent(Holder<GameEvent> event, Vec3 position, GameEvent.Context context) {}

    /**
     * Always takes the entity and returns true, whereas Minecraft's server level can refuse one,
     * such as a duplicate UUID.
     */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public List<Entity> entities() { return entities; }

    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id) return entity;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        // Keeps only live entities by default, whereas Minecraft's default filter instead drops
        // spectators.
        return getEntitiesOfClass(type, box, entity -> entity.isAlive());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity)))
                found.add(type.cast(entity));
        }
        return found;
    }

    /** Advances the clock and ticks every entity, dropping the removed ones. */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) if (!entity.isRemoved()) entity.tick();
        entities.removeIf(Entity::isRemoved);
    }

    /** One sound as played: where, how loud, and the player it leaves out. */
    public record Sound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch,
                        Player except, long tick) {
        @Override public String toString() {
            return String.format(java.util.Locale.ROOT, "%s vol=%.2f pitch=%.2f", sound, volume, pitch);
        }
    }
}
