package dev.pantry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;

/** A fresh single-player world, driven through the stand-in game as a player drives it. */
final class Scenario {
    final Minecraft mc = Minecraft.getInstance();
    final ServerPlayer server;

    Scenario() {
        mc.newWorld();
        server = mc.getSingleplayerServer().player;
        server.getFoodData().setFoodLevel(10);
        mc.tick();
    }

    Scenario preferences(int code) {
        EatingNetwork.send(code);
        mc.tick();
        return this;
    }

    Scenario give(ItemStack stack) {
        server.getInventory().setItem(0, stack);
        mc.tick();
        return this;
    }

    long begun;

    /** Holds use until a use starts and the server's use ends; the ticks the use took. */
    int eat() {
        mc.options.keyUse.setDown(true);
        for (int wait = 0; wait < 40 && !server.isUsingItem(); wait++) mc.tick();
        begun = mc.level.getGameTime();
        while (server.isUsingItem() && mc.level.getGameTime() - begun < 400) mc.tick();
        mc.options.keyUse.setDown(false);
        int took = (int) (mc.level.getGameTime() - begun) + 1;
        mc.tick();
        return took;
    }

    /** When the local player heard the sound, in ticks into the last use. */
    List<Long> heard(SoundEvent sound) {
        return mc.level.heard.stream().filter(s -> s.sound() == sound && s.tick() >= begun).map(s -> s.tick() - begun).toList();
    }

    /** When crumbs flew, in ticks into the last use. */
    List<Long> crumbs() {
        return mc.level.particles.stream().filter(p -> p.tick() >= begun).map(p -> p.tick() - begun).distinct().toList();
    }
}
