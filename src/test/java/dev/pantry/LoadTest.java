package dev.pantry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

import standin.Loader;

/** Job 1: the mod loads its registrations, payloads, tab contents and mixins. */
class LoadTest {
    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("pantry", path); }

    @Test
    void loadsEverythingTheModDeclares() {
        Loader.load();
        for (String item : List.of("sealed_can", "open_can", "empty_can", "copper_nugget"))
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), item);
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("placed_apple")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("placed_apple_drop")));
        assertTrue(BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(id("can_contents")));
        assertTrue(BuiltInRegistries.RECIPE_SERIALIZER.containsKey(id("seal_can")));
        assertTrue(PayloadRegistrar.TO_SERVER.keySet().containsAll(List.of(id("eating_preferences"), id("place_food"))));

        CreativeModeTabs.TABS.forEach((key, tab) -> {
            List<?> items = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
            List<?> expected = key == CreativeModeTabs.INGREDIENTS ? List.of(Pantry.COPPER_NUGGET.get())
                    : key == CreativeModeTabs.FOOD_AND_DRINKS ? List.of(Pantry.SEALED_CAN.get(), Pantry.OPEN_CAN.get(), Pantry.EMPTY_CAN.get())
                    : List.of();
            assertEquals(expected, items, key.location().toString());
        });

        ServerPlayer player = new ServerPlayer(new ServerLevel());
        assertInstanceOf(EatingState.class, player);
        assertInstanceOf(UrgentState.class, player);
    }
}
