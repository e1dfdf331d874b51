/*
 * Stand-in host: the example that stubs/play runs. It boots the mod on the stand-in and prints
 * what the mod registered and which of its items each creative tab received.
 */
package standin;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Play {
    private Play() {}

    public static void main(String[] args) {
        Loader.load();
        System.out.println("Loaded mods: " + Loader.MODS.keySet());
        for (Registry<?> registry : BuiltInRegistries.ALL) {
            for (var id : registry.keySet()) {
                if (!id.getNamespace().equals("minecraft")) System.out.println(registry.key().location().getPath() + ": " + id);
            }
        }
        System.out.println("payloads to the server: " + PayloadRegistrar.TO_SERVER.keySet());
        CreativeModeTabs.TABS.forEach((key, tab) -> System.out.println("tab " + key.location().getPath() + ": "
                + tab.getDisplayItems().stream().map(ItemStack::getItem).map(BuiltInRegistries.ITEM::getKey).toList()));
        ServerPlayer player = new ServerPlayer(new ServerLevel());
        System.out.println("a player is EatingState: " + (player instanceof dev.pantry.EatingState)
                + ", UrgentState: " + (player instanceof dev.pantry.UrgentState));
    }
}
