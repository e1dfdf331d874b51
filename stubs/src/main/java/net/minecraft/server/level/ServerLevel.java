/*
 * Stand-in for Minecraft's ServerLevel: the integrated server's world. Each sound played here is
 * also handed to the listeners (the connected clients), with the player it leaves out.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public final List<Consumer<Sound>> soundListeners = new ArrayList<>();

    public ServerLevel() { super(false); }

    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        super.playSound(except, x, y, z, sound, source, volume, pitch);
        Sound played = sounds.get(sounds.size() - 1);
        for (Consumer<Sound> listener : soundListeners) listener.accept(played);
    }
}
