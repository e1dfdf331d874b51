/*
 * Sets up the mod on its event bus. Items and entity types are declared as deferred holders in
 * static fields, and the constructor, which receives the mod bus, attaches both registers, the can
 * recipes, a creative-tab filler and the network setup to it. The holders only resolve after that
 * registration has run, so get() on them must wait until the registries are built.
 */
package dev.pantry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(Pantry.ID)
public final class Pantry {
    public static final String ID = "pantry";

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, ID);

    /**
     * A 0.28 by 0.28 box, tracked by clients within 4 chunks and updated every 10 ticks. The drop
     * entity below is slightly smaller, tracked farther out and updated half as often.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlacedAppleEntity>> PLACED_APPLE =
        ENTITY_TYPES.register("placed_apple", () -> EntityType.Builder
            .<PlacedAppleEntity>of(PlacedAppleEntity::new, MobCategory.MISC)
            .sized(0.28F, 0.28F).clientTrackingRange(4).updateInterval(10)
            .build(ID + ":placed_apple"));

    public static final DeferredHolder<EntityType<?>, EntityType<PlacedAppleDropEntity>> PLACED_APPLE_DROP =
        ENTITY_TYPES.register("placed_apple_drop", () -> EntityType.Builder
            .<PlacedAppleDropEntity>of(PlacedAppleDropEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F).clientTrackingRange(6).updateInterval(20)
            .build(ID + ":placed_apple_drop"));

    public static final DeferredItem<CanItem> SEALED_CAN = ITEMS.register("sealed_can",
        () -> new CanItem(new Item.Properties().stacksTo(16), CanItem.Kind.SEALED));
    /**
     * Giving the open can durability 3 also limits it to one per stack, unlike the sealed and
     * empty cans, which stack to 16.
     */
    public static final DeferredItem<CanItem> OPEN_CAN = ITEMS.register("open_can",
        () -> new CanItem(new Item.Properties().durability(3), CanItem.Kind.OPEN));
    public static final DeferredItem<CanItem> EMPTY_CAN = ITEMS.register("empty_can",
        () -> new CanItem(new Item.Properties().stacksTo(16), CanItem.Kind.EMPTY));

    public static final DeferredItem<Item> COPPER_NUGGET = ITEMS.registerSimpleItem("copper_nugget");

    public Pantry(IEventBus bus) {
        ITEMS.register(bus);
        ENTITY_TYPES.register(bus);
        CanRecipes.register(bus);
        bus.addListener(Pantry::creativeTab);
        bus.addListener(EatingNetwork::register);
    }

    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // The nugget goes to the ingredients tab and the three cans to food and drinks, and every
        // other tab is left unchanged.
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) event.accept(COPPER_NUGGET);
        if (event.getTabKey() == CreativeModeTabs.FOOD_AND_DRINKS) {
            event.accept(SEALED_CAN);
            event.accept(OPEN_CAN);
            event.accept(EMPTY_CAN);
        }
    }
}
