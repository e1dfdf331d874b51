/*
 * Registers, under the "pantry" namespace, the can_contents data component and the seal_can recipe
 * serializer. The component uses the same codec for saving and for network sync. register must be
 * given the mod event bus before the CONTENTS or SEAL suppliers are read. The Seal recipe turns
 * one empty can and four foods into a sealed can whose contents are built from those foods, and it
 * returns their containers.
 */
package dev.pantry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CanRecipes {
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "pantry");
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "pantry");

    public static final Supplier<DataComponentType<CanContents>> CONTENTS =
            COMPONENTS.register("can_contents", () -> DataComponentType.<CanContents>builder()
                    .persistent(CanContents.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(CanContents.CODEC))
                    .build());
    public static final Supplier<RecipeSerializer<Seal>> SEAL =
            SERIALIZERS.register("seal_can", () -> new SimpleCraftingRecipeSerializer<>(Seal::new));

    public static void register(IEventBus bus) {
        COMPONENTS.register(bus);
        SERIALIZERS.register(bus);
    }

    /** One empty can plus exactly four edible items forms a fresh sealed can. */
    public static final class Seal extends CustomRecipe {
        public Seal(CraftingBookCategory category) { super(category); }
        public Seal() { this(CraftingBookCategory.MISC); }

        @Override public boolean canCraftInDimensions(int width, int height) {
            // The recipe needs at least five slots, one can plus four foods, so a 2x2 grid of 4
            // slots is rejected.
            return width * height >= 5;
        }

        @Override public boolean matches(CraftingInput input, Level level) {
            int cans = 0, foods = 0;
            // Any other item makes the whole grid fail. This includes cans of any kind other than
            // the empty one, so a can can't be sealed inside another can.
            for (ItemStack stack : input.items()) {
                if (stack.isEmpty()) continue;
                if (stack.is(Pantry.EMPTY_CAN.get())) cans++;
                else if (!(stack.getItem() instanceof CanItem) && stack.has(DataComponents.FOOD)) foods++;
                else return false;
            }
            // Duplicates fail: two empty cans, or five foods, both give false.
            return cans == 1 && foods == 4;
        }

        @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
            // matches is called again with a null level, which it never reads. The foods are kept
            // in slot order when CanContents.of builds the contents.
            if (!matches(input, null)) return ItemStack.EMPTY;
            List<ItemStack> foods = input.items().stream()
                    .filter(stack -> !stack.isEmpty() && !stack.is(Pantry.EMPTY_CAN.get()))
                    .toList();
            ItemStack result = new ItemStack(Pantry.SEALED_CAN.get());
            result.set(CONTENTS.get(), CanContents.of(foods));
            return result;
        }

        @Override public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
            // Starts from the default remainders and fills only slots that are still empty. A food
            // that converts on use, such as a stew's bowl, returns a copy of that item. A honey
            // bottle returns a glass bottle.
            var remainder = super.getRemainingItems(input);
            for (int slot = 0; slot < input.size(); slot++) {
                var food = input.getItem(slot).get(DataComponents.FOOD);
                if (remainder.get(slot).isEmpty() && food != null
                        && food.usingConvertsTo().isPresent()) {
                    remainder.set(slot, food.usingConvertsTo().get().copy());
                }
                if (remainder.get(slot).isEmpty() && input.getItem(slot).is(Items.HONEY_BOTTLE)) {
                    remainder.set(slot, new ItemStack(Items.GLASS_BOTTLE));
                }
            }
            return remainder;
        }
        @Override public RecipeSerializer<Seal> getSerializer() { return SEAL.get(); }
    }
}
