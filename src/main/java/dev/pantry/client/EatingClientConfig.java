/*
 * Holds the client's eating preferences. They are read lazily from config/pantry-client.properties
 * and saved whenever they change. The network code is sent to the server only when the player, the
 * connection or the code differs from the last send that succeeded.
 */
package dev.pantry.client;

import com.mojang.logging.LogUtils;

import dev.pantry.EatingNetwork;
import dev.norneria.core.EatingConfigStore;
import dev.norneria.core.EatingPreferences;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class EatingClientConfig {
    /**
     * Null until the first get.
     */
    private static EatingPreferences value;
    /**
     * Player, connection and code of the last send that succeeded; a code of -1 means nothing has
     * been sent.
     */
    private static Object sentPlayer;
    private static Object sentConnection;
    private static int sentCode = -1;
    private EatingClientConfig() {
    }

    private static Path path() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config/pantry-client.properties");
    }

    public static EatingPreferences get() {
        if (value == null) {
            try {
                value = EatingConfigStore.read(path());
            } catch (IOException failure) {
                LogUtils.getLogger().warn("Unable to read Pantry client settings; using defaults", failure);
                // Defaults are kept for the rest of the session, so a read that fails is not
                // retried.
                value = EatingPreferences.DEFAULT;
            }
        }
        return value;
    }

    public static void set(EatingPreferences preferences) {
        // An equal value changes nothing, so no use is released, no state is reset and nothing is
        // written.
        if (get().equals(preferences)) return;
        Minecraft mc = Minecraft.getInstance();
        // Ends any eating in progress before the mode changes, so it cannot continue under the old
        // preferences.
        if (mc.player != null && mc.player.isUsingItem() && mc.gameMode != null)
            mc.gameMode.releaseUsingItem(mc.player);
        value = preferences;
        EatingLifecycle.reset();
        // A save that fails is only logged; the new value still applies in memory.
        try { EatingConfigStore.write(path(), value); }
        catch (IOException failure) { LogUtils.getLogger().error("Unable to save Pantry client settings", failure); }
        sync();
    }

    public static void sync() {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener connection = mc.getConnection();
        if (mc.player == null || connection == null) {
            // Clearing the record makes the next join or reconnect send again.
            sentConnection = null; sentPlayer = null; sentCode = -1; return;
        }
        int code = get().networkCode();
        // The record is updated only when send reports success, so a failed send is retried on the
        // next sync.
        if ((sentPlayer != mc.player || sentConnection != connection || sentCode != code)
                && EatingNetwork.send(code)) {
            sentPlayer = mc.player; sentConnection = connection; sentCode = code;
        }
    }
}
