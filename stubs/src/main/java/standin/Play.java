/*
 * Stand-in host: the example that stubs/play runs. It boots the mod on the stand-in, prints what
 * the mod registered and which of its items each creative tab received, then plays a little: the
 * player eats an apple in custom mode, and the sounds heard and crumbs seen at each bite are
 * printed with their ticks into the use.
 */
package standin;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer player = mc.getSingleplayerServer().player;
        System.out.println("a player is EatingState: " + (player instanceof dev.pantry.EatingState)
                + ", UrgentState: " + (player instanceof dev.pantry.UrgentState));

        player.getFoodData().setFoodLevel(10);
        player.getInventory().setItem(0, new ItemStack(Items.APPLE, 3));
        // The client's saved settings reach the server and come back with the player's data.
        mc.tick(2);
        mc.options.keyUse.setDown(true);
        mc.tick();
        long start = mc.level.getGameTime();
        System.out.println("eating " + player.getUseItem() + " for " + player.getUseItemRemainingTicks() + " ticks");
        while (player.isUsingItem()) mc.tick();
        mc.options.keyUse.setDown(false);
        mc.tick();
        for (var sound : mc.level.heard) System.out.println("  tick " + (sound.tick() - start) + ": heard " + sound);
        mc.level.particles.stream().collect(java.util.stream.Collectors.groupingBy(p -> p.tick() - start,
                java.util.TreeMap::new, java.util.stream.Collectors.counting()))
                .forEach((tick, count) -> System.out.println("  tick " + tick + ": " + count + " crumbs"));
        System.out.println("left in hand: " + player.getMainHandItem() + ", food level " + player.getFoodData().getFoodLevel());
    }
}
