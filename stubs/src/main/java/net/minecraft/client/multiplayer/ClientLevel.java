/*
 * Stand-in for Minecraft's ClientLevel: the client's copy of the world. It records what the local
 * player hears (its own sounds and those the server does not leave it out of) and the particles
 * added, each with the tick it came at.
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public final List<Sound> heard = new ArrayList<>();
    public final List<Particle> particles = new ArrayList<>();

    public ClientLevel() { super(true); }

    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        super.playSound(except, x, y, z, sound, source, volume, pitch);
        if (except != null && except == Minecraft.getInstance().player) heard.add(sounds.get(sounds.size() - 1));
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        heard.add(new Sound(sound, source, x, y, z, volume, pitch, null, getGameTime()));
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(particle, x, y, z, dx, dy, dz, getGameTime()));
    }

    /** A sound the server played that reaches this client. */
    public void hear(Sound sound) {
        heard.add(new Sound(sound.sound(), sound.source(), sound.x(), sound.y(), sound.z(), sound.volume(), sound.pitch(),
                sound.except(), getGameTime()));
    }

    public record Particle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz, long tick) {}
}
